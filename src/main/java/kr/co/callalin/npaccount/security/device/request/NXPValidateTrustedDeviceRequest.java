/*
 * Builds the validate request, sent to the TrustedDevice server type at /validate and answered as
 * NXPValidateTrustedDeviceResult.
 */
package kr.co.callalin.npaccount.security.device.request;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyRequest;

import kr.co.callalin.npaccount.security.device.internal.NXPValidateTrustedDeviceResult;

/** Asks the trusted-device server for this device's status for the user. */
public class NXPValidateTrustedDeviceRequest extends NXToyRequest {

    public NXPValidateTrustedDeviceRequest(NXPAuthRequestCredential credential) {
        super(ServerType.TrustedDevice, "/validate", NXPValidateTrustedDeviceResult.class);
        setCredential(credential);
        // The device is named by the UUID kept in the common preferences, sent as "mid"; the
        // attached credential travels with it, so both go in one request.
        body.put("mid", NXToyCommonPreferenceController.getInstance().getUUID());
    }
}
