/*
 * The trusted-device server's validation answer; result.status is the raw number, mapped with
 * TrustedDeviceStatusType.valueOf.
 */
package kr.co.callalin.npaccount.security.device.internal;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPValidateTrustedDeviceResult extends NXToyResult {
    public Result result;

    public static class Result {
        /** A TrustedDeviceStatusType value. */
        public int status;
    }
}
