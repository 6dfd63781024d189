package com.callalin.platform;

/** Resets a module's state when the SDK is finalized. */
public interface NXPFinalizer {
    void onFinalize();
}
