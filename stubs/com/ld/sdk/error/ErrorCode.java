// Small working replacement of the vendor SDK's ErrorCode: codes an LDException carries.
package com.ld.sdk.error;

public enum ErrorCode {
    /** The login token is no longer valid. */
    ERROR_TOKEN(1001);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
