// Small working replacement of the vendor SDK's LDCallback: a result or an error.
package com.ld.sdk.internal;

public interface LDCallback<T> {
    void done(T result, LDException e);
}
