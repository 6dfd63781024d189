/*
 * Two-step form created with a null id: the send button posts the typed email and, on success,
 * reveals the reset form; submit then posts that email, the code and the new password digest.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.nxarena.api.request.NXPArenaResetPasswordRequest;
import kr.co.callalin.android.sns.nxarena.api.request.NXPArenaSendCodeRequest;

/**
 * Forgotten password: sends a code to the typed email, then sets a new password with it. Success
 * reports 0 with the email under "KEY_EMAIL_ID".
 */
public class NXPArenaSendCodeDialog extends NXPArenaFormDialog {

    public static NXPArenaSendCodeDialog newInstance(Activity owner) {
        return withArguments(new NXPArenaSendCodeDialog(), owner, null);
    }

    @Override
    int layout() {
        return R.layout.nxp_arena_send_code_view;
    }

    @Override
    public View createView() {
        View view = super.createView();
        // A failed send only shows the error alert; the reset form is made visible only after a
        // successful send, and pressing send again repeats the request.
        find(R.id.nxp_arena_send).setOnClickListener(v -> post(new NXPArenaSendCodeRequest(text(R.id.nxp_arena_email)),
                () -> find(R.id.nxp_arena_reset_form).setVisibility(View.VISIBLE)));
        return view;
    }

    @Override
    void onSubmit() {
        // The email is read once and captured, so the reported KEY_EMAIL_ID is the value that was
        // posted even if the field changes during the request.
        String email = text(R.id.nxp_arena_email);
        post(new NXPArenaResetPasswordRequest(email, text(R.id.nxp_arena_code), digest(R.id.nxp_arena_new_password)), () -> {
            Bundle data = new Bundle();
            data.putString("KEY_EMAIL_ID", email);
            report(0, "", data);
        });
    }
}
