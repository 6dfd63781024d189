package com.callalin.core.requestpostman.constants;

public enum NXToyLoginType {
    LoginTypeGuest(1),
    LoginTypeNXCom(2),
    LoginTypeNXArena(3);

    private final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The providers an account belongs to (not a guest's or a missing one). */
    public static boolean isMainProviderType(int type) {
        return type == LoginTypeNXCom.value || type == LoginTypeNXArena.value;
    }
}
