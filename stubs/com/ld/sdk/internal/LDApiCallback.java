// Small working replacement of the vendor SDK's LDApiCallback: the raw result of an SDK request.
package com.ld.sdk.internal;

public abstract class LDApiCallback {
    public abstract void done(Object o, LDException e);
}
