package com.callalin.core.requestpostman.constants;

/** Tags a result with what asked for it. */
public enum NXToyRequestTag {
    LoginWithNXArena(301);

    private final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
