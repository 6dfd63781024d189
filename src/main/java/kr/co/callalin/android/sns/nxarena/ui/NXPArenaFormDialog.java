package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.npaccount.R;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The login dialog's child dialogs: a form of the account id from the arguments, whose
 * submit button runs onSubmit. The listener hears one result: back reports 90203, and back is
 * ignored while a request is pending.
 */
abstract class NXPArenaFormDialog extends NPDialogBase {
    static final int RESULT_BACK = 90203;
    private NPAuthListener resultListener;
    private View view;

    static <T extends NXPArenaFormDialog> T withArguments(T dialog, Activity owner, String id) {
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(owner));
        args.putString("id", id);
        dialog.setArguments(args);
        return dialog;
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    @LayoutRes
    abstract int layout();

    abstract void onSubmit();

    String id() {
        return getArguments().getString("id");
    }

    @Override
    public View createView() {
        view = View.inflate(getActivity(), layout(), null);
        view.findViewById(R.id.nxp_arena_form_back).setOnClickListener(v -> onBackPressed());
        view.findViewById(R.id.nxp_arena_form_submit).setOnClickListener(v -> onSubmit());
        return view;
    }

    View find(int id) {
        return view.findViewById(id);
    }

    String text(int id) {
        return ((EditText) find(id)).getText().toString().trim();
    }

    /** The SHA-512 digest of a password field's UTF-8 bytes; the field and the copies are cleared. */
    String digest(int id) {
        EditText field = (EditText) find(id);
        char[] chars = NXCharUtil.getChars(field.getText());
        field.getText().clear();
        byte[] bytes = NXByteUtil.charArrayToBytes(chars);
        Arrays.fill(chars, '\0');
        String digest = NXCrypto.sha512(bytes);
        Arrays.fill(bytes, (byte) 0);
        return digest;
    }

    /** Posts request under the progress dialog; a failure shows its error alert, a success runs onSuccess. */
    void post(@NonNull NXToyRequest request, @NonNull Runnable onSuccess) {
        showProgressDialog();
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            dismissProgressDialog();
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                NXPArenaUtil.showErrorAlert(getActivity(), result.errorText, result.errorCode);
            } else {
                onSuccess.run();
            }
        });
    }

    /** Closes, then reports to the listener once. */
    void report(int errorCode, String errorText, Bundle data) {
        NPAuthListener listener = resultListener;
        resultListener = null;
        dismiss();
        if (listener != null) listener.onResult(errorCode, errorText, data);
    }

    @Override
    public void onBackPressed() {
        if (isShowingProgressDialog()) return;
        report(RESULT_BACK, "back", null);
    }
}
