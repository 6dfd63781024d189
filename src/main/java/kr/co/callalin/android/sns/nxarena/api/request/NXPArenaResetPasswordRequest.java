package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

/** Sets an account's password digest with the code sent to its email. */
public class NXPArenaResetPasswordRequest extends NXToyRequest {

    public NXPArenaResetPasswordRequest(String id, String code, String password) {
        super("/arena/resetPassword", NXToyResult.class);
        body.put("id", id);
        body.put("code", code);
        body.put("password", password);
    }
}
