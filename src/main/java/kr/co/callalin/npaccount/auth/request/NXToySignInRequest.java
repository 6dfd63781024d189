/*
 * Builds the sign-in request to /auth/signIn, answered as ToyLoginResult. The credential is
 * attached, and the id, password, device ids, login type and the provider's optional body go into
 * the request body.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyRequest;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

/** Signs in to a provider's account with its id and password digest, sent as credential's user. */
public class NXToySignInRequest extends NXToyRequest {

    public NXToySignInRequest(NXPAuthRequestCredential credential, String id, char[] password,
                              String uuid, String uuid2, int loginType,
                              NXToySignInRequestOptionalBody optionalBody) {
        super("/auth/signIn", ToyLoginResult.class);
        setCredential(credential);
        body.put("id", id);
        // The password array becomes a String for the body; the array passed in is not cleared
        // here.
        body.put("password", new String(password));
        body.put("uuid", uuid);
        body.put("uuid2", uuid2);
        body.put("loginType", loginType);
        body.put("optional", optionalBody);
    }
}
