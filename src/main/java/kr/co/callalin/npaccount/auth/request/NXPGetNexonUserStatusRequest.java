package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

/** The signed-in user's status: success while the member exists. */
public class NXPGetNexonUserStatusRequest extends NXToyRequest {
    public static final String PATH = "/account/status";

    public NXPGetNexonUserStatusRequest(int nPType) {
        super(PATH, NXToyResult.class);
        body.put("npType", nPType);
    }
}
