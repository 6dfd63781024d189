package com.callalin.platform.auth.model;

/** A provider account's sign-in: its login type, id, password digest and email (null when the id is none). */
public class NXPProviderAuthenticationInfo {
    public final int loginType;
    public final String userId;
    public final char[] password;
    public final String email;

    public NXPProviderAuthenticationInfo(int loginType, String userId, char[] password, String email) {
        this.loginType = loginType;
        this.userId = userId;
        this.password = password;
        this.email = email;
    }
}
