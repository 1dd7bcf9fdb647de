// Small working replacement of the vendor SDK's LDException: an SDK error with a code.
package com.ld.sdk.internal;

public class LDException extends Exception {
    private final int code;

    public LDException(String msg) {
        this(-1, msg); // -1: none of the ErrorCode codes
    }

    public LDException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
