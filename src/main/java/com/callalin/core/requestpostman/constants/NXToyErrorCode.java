package com.callalin.core.requestpostman.constants;

public enum NXToyErrorCode {
    SUCCESS(0),
    WITHDRAWAL_PROCESSING_BY_THE_USER(2501),
    USING_NPSN_USER(2502),
    USING_NPSN_USER_NEED_RESOLVE(2503),
    INACTIVE_ACCOUNT(2504),
    ARENA_AUTH_NEED_ARENA_VERIFICATION(2601),
    ARENA_AUTH_NOT_AVAILABLE_ID(2602),
    ARENA_AUTH_INVALID_ID_FORMAT(2603),
    ARENA_AUTH_WRONG_PASSWORD(2604),
    ARENA_AUTH_PASSWORD_RESET_REQUIRED(2605),
    ARENA_AUTH_REACTIVATION_REQUIRED(2606),
    /** The server could not be reached. */
    NETWORK_ERROR(9001),
    /** The server's answer could not be read. */
    INVALID_RESPONSE(9002),
    UNKNOWN_ERROR(9999);

    private final int code;

    NXToyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The enum of a code; a code it does not know gives UNKNOWN_ERROR. */
    public static NXToyErrorCode convertIntErrorCodeToEnumErrorCode(int code) {
        for (NXToyErrorCode value : values()) {
            if (value.code == code) return value;
        }
        return UNKNOWN_ERROR;
    }
}
