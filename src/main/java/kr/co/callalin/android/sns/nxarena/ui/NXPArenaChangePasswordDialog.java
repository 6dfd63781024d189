/*
 * Submit digests the current and new password fields, clearing both, and posts them with the
 * account id from the arguments; a failed post shows an error alert and leaves the form open.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.nxarena.api.request.NXPArenaChangePasswordRequest;

/** A new password in place of the current one (mode 2: S-mode, reset required); success reports 0. */
public class NXPArenaChangePasswordDialog extends NXPArenaFormDialog {

    public static NXPArenaChangePasswordDialog newInstance(Activity owner, int mode, String id) {
        return withArguments(new NXPArenaChangePasswordDialog(), owner, id);
    }

    @Override
    int layout() {
        return R.layout.nxp_arena_change_password_view;
    }

    @Override
    void onSubmit() {
        // Both digests are taken while the arguments are built, before post runs, so the fields
        // are already empty even when the request then fails.
        post(new NXPArenaChangePasswordRequest(id(), digest(R.id.nxp_arena_password), digest(R.id.nxp_arena_new_password)),
                () -> report(0, "", null));
    }
}
