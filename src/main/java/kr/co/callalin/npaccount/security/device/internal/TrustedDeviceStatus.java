package kr.co.callalin.npaccount.security.device.internal;

import androidx.annotation.NonNull;

/** This device's status, with the npToken it was fetched for. */
public class TrustedDeviceStatus {
    @NonNull
    public final TrustedDeviceStatusType type;
    public final String npToken;

    public TrustedDeviceStatus(@NonNull TrustedDeviceStatusType type, String npToken) {
        this.type = type;
        this.npToken = npToken;
    }
}
