package com.callalin.platform.games;

public interface GameIdentifiersObserver {
    /** One of the identifiers changed; gameIdentifiers holds them all. */
    void onChange(GameIdentifiers gameIdentifiers);
}
