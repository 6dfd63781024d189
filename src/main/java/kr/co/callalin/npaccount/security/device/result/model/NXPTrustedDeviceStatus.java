package kr.co.callalin.npaccount.security.device.result.model;

/** This device's trusted-device status, as the SDK reports it. */
public enum NXPTrustedDeviceStatus {
    UNKNOWN(-1),
    REGISTERED(1),
    NOT_REGISTERED_DEVICE(2),
    NOT_REGISTERED_ANY_DEVICE(3),
    CAN_NOT_REGISTER_ANYMORE(4);

    public final int value;

    NXPTrustedDeviceStatus(int value) {
        this.value = value;
    }

    /** The status of a value; UNKNOWN for a value it does not know. */
    public static NXPTrustedDeviceStatus valueOf(int value) {
        for (NXPTrustedDeviceStatus status : values()) {
            if (status.value == value) return status;
        }
        return UNKNOWN;
    }
}
