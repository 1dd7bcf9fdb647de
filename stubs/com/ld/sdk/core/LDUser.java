// Small working replacement of the vendor SDK's LDUser: a signed-in account.
package com.ld.sdk.core;

public class LDUser {
    private final String uid;
    private final String token;
    private final String loginType;
    private final String headPortraitUrl;
    private final String nickname;
    private final String email;

    /**
     * Arguments 3, 7 and 9-16 are account details this stand-in does not keep; PublicUserInfo
     * passes null, false, "" and 0 for them.
     */
    public LDUser(String uid, String token, String s3, String loginType, String headPortraitUrl,
                  String nickname, String s7, String email, boolean b9, boolean b10,
                  String s11, String s12, String s13, String s14, String s15, int n16) {
        this.uid = uid;
        this.token = token;
        this.loginType = loginType;
        this.headPortraitUrl = headPortraitUrl;
        this.nickname = nickname;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getHeadPortraitUrl() {
        return headPortraitUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    /** The id handed to the game: this stand-in has one id per account. */
    public String getSpaceUserId() {
        return uid;
    }

    /** The token handed to the game: this stand-in has one token per account. */
    public String getCpToken() {
        return token;
    }
}
