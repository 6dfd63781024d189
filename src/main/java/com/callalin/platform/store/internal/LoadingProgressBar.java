package com.callalin.platform.store.internal;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.callalin.core.util.NXActivityUtil;

/**
 * @hide
 * One spinner at a time over an activity, for the length of a billing call; a new show replaces
 * the one before.
 */
public class LoadingProgressBar {
    private static Dialog dialog;

    public static void show(Activity activity) {
        NXActivityUtil.runOnUiThread(() -> {
            if (activity == null || activity.isFinishing())
                return;
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            dialog = new Dialog(activity);
            dialog.setContentView(new ProgressBar(activity));
            dialog.setCancelable(false);
            dialog.show();
        });
    }

    public static void dismiss() {
        NXActivityUtil.runOnUiThread(() -> {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        });
    }
}
