package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

/** Verifies an account's email with the code sent to it. */
public class NXPArenaVerifyCodeRequest extends NXToyRequest {

    public NXPArenaVerifyCodeRequest(String id, String code) {
        super("/arena/verifyCode", NXToyResult.class);
        body.put("id", id);
        body.put("code", code);
    }
}
