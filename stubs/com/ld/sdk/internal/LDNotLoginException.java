// Small working replacement of the vendor SDK's LDNotLoginException: the call needs a signed-in account.
package com.ld.sdk.internal;

public class LDNotLoginException extends LDException {
    public LDNotLoginException(String msg) {
        super(msg);
    }
}
