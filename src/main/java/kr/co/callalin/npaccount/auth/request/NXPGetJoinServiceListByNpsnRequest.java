/*
 * Request to /account/services for the joined games; the caller's nPType goes in the body as
 * "npType", and the answer is parsed as NXPGetJoinServiceListByNpsnResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;

import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;

/** The games (mobile and PC) the signed-in user joined. */
public class NXPGetJoinServiceListByNpsnRequest extends NXToyRequest {
    public static final String PATH = "/account/services";

    public NXPGetJoinServiceListByNpsnRequest(int nPType) {
        super(PATH, NXPGetJoinServiceListByNpsnResult.class);
        body.put("npType", nPType);
    }
}
