package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

/** Sends a reactivation-required (N-mode) account's email a code for a new password. */
public class NXPSendEmailForUnprotectNUserRequest extends NXToyRequest {

    public NXPSendEmailForUnprotectNUserRequest(String id, String localeCode) {
        super("/arena/sendEmailForUnprotectNUser", NXToyResult.class);
        body.put("id", id);
        body.put("locale", localeCode);
    }
}
