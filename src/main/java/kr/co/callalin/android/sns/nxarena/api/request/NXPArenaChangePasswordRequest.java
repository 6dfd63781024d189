/*
 * Builds the /arena/changePassword request; the change-password dialog passes SHA-512 digests as
 * password and newPassword, and the answer is read as a plain NXToyResult.
 */
package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

/** Changes an account's password digest, given the current one. */
public class NXPArenaChangePasswordRequest extends NXToyRequest {

    public NXPArenaChangePasswordRequest(String id, String password, String newPassword) {
        super("/arena/changePassword", NXToyResult.class);
        body.put("id", id);
        body.put("password", password);
        body.put("newPassword", newPassword);
    }
}
