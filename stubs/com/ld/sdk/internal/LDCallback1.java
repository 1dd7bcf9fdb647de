// Small working replacement of the vendor SDK's LDCallback1: one value.
package com.ld.sdk.internal;

public interface LDCallback1<T> {
    void done(T t);
}
