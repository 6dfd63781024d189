/*
 * Locally detected errors, each pairing a code from 4001 to 4004 with a string resource.
 * getMessage resolves that resource through the given reader, so the text follows the reader's
 * locale.
 */
package kr.co.callalin.npaccount.security.device.internal;

import androidx.annotation.StringRes;

import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.npaccount.R;

/** Errors found on the device, before or instead of the server's answer. */
public enum TrustedDeviceError {
    NEED_TO_LOGIN(4001, R.string.npres_trusted_device_need_to_login),
    GUEST_UNSUPPORTED(4002, R.string.npres_trusted_device_guest_unsupported),
    CAN_NOT_REGISTER_ANYMORE(4003, R.string.npres_trusted_device_can_not_register_anymore),
    INTERNAL_ERROR(4004, R.string.npres_trusted_device_internal_error);

    public final int code;
    @StringRes
    private final int messageId;

    TrustedDeviceError(int code, @StringRes int messageId) {
        this.code = code;
        this.messageId = messageId;
    }

    /**
     * With NXToyLocaleManager as the reader, the message comes in the SDK's set locale.
     */
    public String getMessage(NXPStringResourceReader reader) {
        return reader.getString(messageId);
    }
}
