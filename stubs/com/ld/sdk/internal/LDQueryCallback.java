// Small working replacement of the vendor SDK's LDQueryCallback: a queried value or an error.
package com.ld.sdk.internal;

public interface LDQueryCallback<T> extends LDResultCallback<T, LDException> {
    @Override
    void done(T result, LDException e);
}
