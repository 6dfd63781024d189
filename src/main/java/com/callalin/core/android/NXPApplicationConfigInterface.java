package com.callalin.core.android;

public interface NXPApplicationConfigInterface {
    /** The servers the SDK talks to; each has a URL in the settings, under its name. */
    enum ServerType {
        API,
        TrustedDevice,
        Analytics,
        InSign
    }
}
