// Small working replacement of the vendor SDK's UserAccountMgr: the signed-in account and the waiting login callback.
package com.ld.sdk.core;

import com.ld.sdk.internal.LDLoginCallback;

public class UserAccountMgr {
    private static final UserAccountMgr INSTANCE = new UserAccountMgr();

    private LDUser userAccount;
    private LDLoginCallback loginCallback;

    public static UserAccountMgr getInstance() {
        return INSTANCE;
    }

    /** The signed-in account, or null when nobody is signed in. */
    public LDUser getUserAccount() {
        return userAccount;
    }

    /** Set by whoever shows a login view; the next login result goes to it. */
    public void setLoginCallback(LDLoginCallback callback) {
        this.loginCallback = callback;
    }

    public void notifyLoginResult(boolean ok, String uid, String token, String msg) {
        if (ok) {
            userAccount = new LDUser(uid, token, null, null, null, null, null, null, false, false, "", "", "", "", "", 0);
        }
        LDLoginCallback cb = loginCallback;
        loginCallback = null;
        if (cb == null) {
            return;
        }
        if (ok) {
            cb.onSuccess(uid, token);
        } else {
            cb.onError(msg);
        }
    }
}
