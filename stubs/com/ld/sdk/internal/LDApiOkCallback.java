// Small working replacement of the vendor SDK's LDApiOkCallback: the success flag of an SDK request.
package com.ld.sdk.internal;

public abstract class LDApiOkCallback<T> {
    public abstract void done(boolean success, LDException e);
}
