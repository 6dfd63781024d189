/*
 * Form that posts the account id from its arguments and the trimmed typed code to the verify
 * endpoint; an error shows the alert and keeps the dialog open, and success closes it with no
 * data.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.nxarena.api.request.NXPArenaVerifyCodeRequest;

/** Email verification: checks the code the server sent to the account's email; success reports 0. */
public class NXPArenaVerificationCodeDialog extends NXPArenaFormDialog {

    public static NXPArenaVerificationCodeDialog newInstance(Activity owner, String id) {
        return withArguments(new NXPArenaVerificationCodeDialog(), owner, id);
    }

    @Override
    int layout() {
        return R.layout.nxp_arena_verification_code_view;
    }

    @Override
    void onSubmit() {
        post(new NXPArenaVerifyCodeRequest(id(), text(R.id.nxp_arena_code)), () -> report(0, "", null));
    }
}
