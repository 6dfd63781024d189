package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

/** Sends the account of an email a code for a new password. */
public class NXPArenaSendCodeRequest extends NXToyRequest {

    public NXPArenaSendCodeRequest(String email) {
        super("/arena/sendCode", NXToyResult.class);
        body.put("id", email);
    }
}
