package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;

import kr.co.callalin.npaccount.auth.result.NXPToyDeleteAccountResult;

/** Deletes the signed-in user's account; refused with a CS URL while it is joined to a global service. */
public class NXPDeleteAccountRequest extends NXToyRequest {
    public static final String PATH = "/account/delete";

    public NXPDeleteAccountRequest() {
        super(PATH, NXPToyDeleteAccountResult.class);
    }
}
