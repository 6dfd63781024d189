package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

/** The signed-in user's status: success while the member exists, WITHDRAWAL_PROCESSING_BY_THE_USER once it withdrew. */
public class NXPGetNexonUserStatusRequest extends NXToyRequest {
    public static final String PATH = "/account/status";

    public NXPGetNexonUserStatusRequest(int nPType) {
        super(PATH, NXToyResult.class);
        body.put("npType", nPType);
    }
}
