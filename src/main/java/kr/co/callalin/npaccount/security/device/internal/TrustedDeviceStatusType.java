package kr.co.callalin.npaccount.security.device.internal;

import androidx.annotation.Nullable;

/** The device statuses the server answers. */
public enum TrustedDeviceStatusType {
    REGISTERED(1),
    NOT_REGISTERED_DEVICE(2),
    NOT_REGISTERED_ANY_DEVICE(3),
    CAN_NOT_REGISTER_ANYMORE(4);

    public final int value;

    TrustedDeviceStatusType(int value) {
        this.value = value;
    }

    /** The type of a server value; null for a value it does not know. */
    @Nullable
    public static TrustedDeviceStatusType valueOf(int value) {
        for (TrustedDeviceStatusType type : values()) {
            if (type.value == value) return type;
        }
        return null;
    }
}
