/*
 * Holds a serializable user record with credentials and profile fields, and builds an LDUser from
 * it.
 */
package com.ld.sdk.core.bean;

import com.ld.sdk.core.LDUser;
import com.ld.sdk.util.DensityUtil;

import java.io.Serializable;

public class PublicUserInfo implements Serializable {
    public String ldUserId;
    public String ldUserToken;
    public String headPortraitUrl;
    public String nickName;
    public String email;
    // 是否来之本地数据
    public boolean fromStore;
    public String loginType;
    public String password;


    /**
     * 该 user 是否有非空 email
     */
    public boolean hasEmail() {
        return !DensityUtil.isEmpty(email);
    }

    public LDUser convert2User() {
        // Only the id, token, login type, avatar URL, nickname and email are copied; password and
        // fromStore are dropped, and the other arguments get null, false, empty strings or zero.
        return new LDUser(ldUserId, ldUserToken, null, loginType, headPortraitUrl, nickName, null, email, false, false, "", "", "", "", "", 0);
    }
}
