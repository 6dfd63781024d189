package com.callalin.platform.auth.model;

/** An auth flow's error: its code (an AuthErrorCode value or a server's code), text and detail. */
public class NXPAuthError {
    public final int errorCode;
    public final String errorText;
    public final String errorDetail;

    public NXPAuthError(int errorCode, String errorText, String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }
}
