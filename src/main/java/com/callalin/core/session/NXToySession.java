/*
 * Carries the signed-in user's identifiers and token; with no setters, a changed session means
 * building a new object and installing it through NXToySessionManager.setSession or updateSession.
 */
package com.callalin.core.session;

/** The signed-in user; read from and written to JSON under its field names. */
public class NXToySession {
    private String userId;
    private String npToken;
    private int type;
    private String umKey;
    private long nexonSn;

    public NXToySession() {
    }

    public NXToySession(String userId, String npToken, int type, String umKey, long nexonSn) {
        this.userId = userId;
        this.npToken = npToken;
        this.type = type;
        this.umKey = umKey;
        this.nexonSn = nexonSn;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * NXToySessionManager.getValidSession counts a session as valid only while this value is
     * non-null and non-empty.
     */
    public String getNptoken() {
        return npToken;
    }

    public int getType() {
        return type;
    }

    public String getUMKey() {
        return umKey;
    }

    public long getNexonSn() {
        return nexonSn;
    }
}
