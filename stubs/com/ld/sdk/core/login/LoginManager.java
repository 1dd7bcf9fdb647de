// Plain stand-in for the vendor SDK's sign-in server (LoginManager): accepts the given uid and token (refuses empty ones), or answers the token error when a test's own call asked for it.
package com.ld.sdk.core.login;

import android.text.TextUtils;

import com.ld.sdk.cache.UserInfoCache;
import com.ld.sdk.core.LDUser;
import com.ld.sdk.core.bean.LoginInfo;
import com.ld.sdk.core.bean.PublicUserInfo;
import com.ld.sdk.error.ErrorCode;
import com.ld.sdk.internal.LDException;
import com.ld.sdk.internal.LDQueryCallback;

import java.util.List;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static boolean tokenExpired;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: while true, every login answers ErrorCode.ERROR_TOKEN. */
    public static void setTokenExpired(boolean expired) {
        tokenExpired = expired;
    }

    /** Answers at once with the user for info's uid and token (profile from the cached account) and caches the login. */
    public void login(LoginInfo info, LDQueryCallback<LDUser> callback) {
        if (tokenExpired) {
            callback.done(null, new LDException(ErrorCode.ERROR_TOKEN.getCode(), "token expired"));
            return;
        }
        if (TextUtils.isEmpty(info.uid) || TextUtils.isEmpty(info.token)) {
            callback.done(null, new LDException("uid and token required"));
            return;
        }
        PublicUserInfo account = new PublicUserInfo();
        List<PublicUserInfo> cached = UserInfoCache.getInstance().loadUsers();
        if (cached != null) {
            for (PublicUserInfo u : cached) {
                if (u.ldUserId != null && u.ldUserId.equals(info.uid)) {
                    account.headPortraitUrl = u.headPortraitUrl;
                    account.nickName = u.nickName;
                    account.email = u.email;
                    break;
                }
            }
        }
        account.ldUserId = info.uid;
        account.ldUserToken = info.token;
        account.loginType = info.lastLoginType;
        LDUser user = account.convert2User();
        UserInfoCache.getInstance().saveLogin(info, user);
        callback.done(user, null);
    }

    public void deleteAccount(String userId) {
        UserInfoCache.getInstance().removeUser(userId);
    }
}
