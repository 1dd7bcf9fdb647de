// Small working replacement of the vendor SDK's two-parameter callback that LDQueryCallback narrows
// (raw LDQueryCallback implementations override done(Object, Object) too).
package com.ld.sdk.internal;

public interface LDResultCallback<R, E> {
    void done(R result, E error);
}
