package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.nxarena.api.request.NXPArenaResetPasswordRequest;

/** A new password set with the code sent to the account's email (mode 1: N-mode reactivation); success reports 0. */
public class NXPArenaResetPasswordDialog extends NXPArenaFormDialog {

    public static NXPArenaResetPasswordDialog newInstance(Activity owner, int mode, String id) {
        return withArguments(new NXPArenaResetPasswordDialog(), owner, id);
    }

    @Override
    int layout() {
        return R.layout.nxp_arena_reset_password_view;
    }

    @Override
    void onSubmit() {
        post(new NXPArenaResetPasswordRequest(id(), text(R.id.nxp_arena_code), digest(R.id.nxp_arena_new_password)),
                () -> report(0, "", null));
    }
}
