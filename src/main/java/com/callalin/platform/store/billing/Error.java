/*
 * Immutable billing error, built either from a store ErrorCode, whose single message fills both
 * text and detail, or from a server's code, message and detail.
 */
package com.callalin.platform.store.billing;

/**
 * A billing error: a store error code (or a server's code) with its message.
 */
public class Error {
    private final int code;
    private final String message;
    private final String detail;

    /**
     * Private, so every instance comes from a createError factory.
     */
    private Error(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    public static Error createError(Constants.ErrorCode errorCode) {
        return new Error(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
    }

    public static Error createError(int code, String message, String detail) {
        return new Error(code, message, detail);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
