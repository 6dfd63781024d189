/*
 * The result handed to NXPTrustedDeviceSettingsListener. The error fields go to NXToyResult, and
 * result is always present, with its status null until set.
 */
package kr.co.callalin.npaccount.security.device.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.security.device.result.model.NXPTrustedDeviceStatus;

public class NXPTrustedDeviceSettingsResult extends NXToyResult {
    public final Result result = new Result();

    public static class Result {
        public NXPTrustedDeviceStatus status;
    }

    public NXPTrustedDeviceSettingsResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail, 0);
    }
}
