package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

/** Changes an account's password digest, given the current one; mode is the dialog's (2 S-mode). */
public class NXPArenaChangePasswordRequest extends NXToyRequest {

    public NXPArenaChangePasswordRequest(String id, String password, String newPassword, int mode) {
        super("/arena/changePassword", NXToyResult.class);
        body.put("id", id);
        body.put("password", password);
        body.put("newPassword", newPassword);
        body.put("mode", mode);
    }
}
