package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

/**
 * The SDK's dialogs: a DialogFragment showing createView() in the theme its arguments hold under
 * "android:theme", with a progress dialog on top while work is pending. The Back key ends in
 * onBackPressed, which closes by default.
 */
public abstract class NPDialogBase extends DialogFragment {
    private static final String KEY_THEME = "android:theme";

    protected Context applicationContext;
    private Dialog progressDialog;

    /** The theme for the SDK's dialogs over activity: full screen when the activity is. */
    public static int getToyDefaultTheme(@NonNull Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
                ? android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen
                : android.R.style.Theme_DeviceDefault_Light_NoActionBar;
    }

    /** The dialog's content. */
    public abstract View createView();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        applicationContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        setStyle(STYLE_NO_TITLE, args == null ? 0 : args.getInt(KEY_THEME, 0));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                NPDialogBase.this.onBackPressed();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    @Override
    public void onDestroyView() {
        dismissProgressDialog();
        super.onDestroyView();
    }

    public void showDialog(@NonNull Activity activity, String tag) {
        show(activity.getFragmentManager(), tag);
    }

    /** Where the Back key ends; closes the dialog. */
    public void onBackPressed() {
        dismiss();
    }

    /** Closes the progress dialog and this one; a dialog never shown has nothing to close. */
    @Override
    public void dismiss() {
        dismissProgressDialog();
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    /** A progress dialog over this one, which the user cannot cancel. */
    public void showProgressDialog() {
        Activity activity = getActivity();
        if (activity == null || isShowingProgressDialog()) return;
        progressDialog = new Dialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(new ProgressBar(activity));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public boolean isShowingProgressDialog() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
