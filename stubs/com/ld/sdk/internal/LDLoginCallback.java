// Small working replacement of the vendor SDK's LDLoginCallback: the outcome of a login.
package com.ld.sdk.internal;

public interface LDLoginCallback {
    void onLogout();

    void onSuccess(String uid, String token);

    void onError(String msg);
}
