package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;

import kr.co.callalin.npaccount.auth.result.NXPGetEncryptTokenByNexonSNResult;

/** A token naming the signed-in member to the membership pages. */
public class NXPGetEncryptTokenByNexonSNRequest extends NXToyRequest {
    public static final String PATH = "/account/encryptToken";

    public NXPGetEncryptTokenByNexonSNRequest() {
        super(PATH, NXPGetEncryptTokenByNexonSNResult.class);
    }
}
