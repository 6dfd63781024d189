package com.callalin.core.requestpostman.request;

/** The user a request speaks for, in place of the current session's. */
public class NXPAuthRequestCredential {
    public final String userId;
    public final String npToken;

    public NXPAuthRequestCredential(String userId, String npToken) {
        this.userId = userId;
        this.npToken = npToken;
    }
}
