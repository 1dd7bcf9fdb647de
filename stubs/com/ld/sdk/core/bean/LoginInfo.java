// Small working replacement of the vendor SDK's LoginInfo: what a login request carries.
package com.ld.sdk.core.bean;

public class LoginInfo {
    public LoginMode loginMode;
    public String uid;
    public String token;
    public String lastLoginType;
    public boolean isUserNameMode;
    public boolean rememberPwd;
    public String password;
}
