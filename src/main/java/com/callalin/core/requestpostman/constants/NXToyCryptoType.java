package com.callalin.core.requestpostman.constants;

/** Which key NXCrypto uses. */
public enum NXToyCryptoType {
    COMMON
}
