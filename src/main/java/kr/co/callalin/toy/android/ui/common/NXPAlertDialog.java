/*
 * Wraps an android.app.AlertDialog behind a builder that passes title, message and cancel listener
 * to AlertDialog.Builder unchanged. Button listeners are View.OnClickListeners, and
 * toDialogListener adapts them so the caller receives the pressed Button view. create builds the
 * alert without showing it, while Builder.show creates it, shows it and returns it.
 */
package kr.co.callalin.toy.android.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The SDK's alert: an android.app.AlertDialog whose buttons call View.OnClickListeners. */
public class NXPAlertDialog {
    private final AlertDialog dialog;

    private NXPAlertDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(@NonNull Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** A button that calls listener with its view, then closes; a null listener only closes. */
        public Builder setPositiveButton(CharSequence text, @Nullable View.OnClickListener listener) {
            builder.setPositiveButton(text, toDialogListener(listener));
            return this;
        }

        /**
         * Same adaptation as the positive button, so a null listener here also only closes.
         */
        public Builder setNegativeButton(CharSequence text, @Nullable View.OnClickListener listener) {
            builder.setNegativeButton(text, toDialogListener(listener));
            return this;
        }

        /** Called when the alert is cancelled (Back or a touch outside). */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            builder.setOnCancelListener(listener);
            return this;
        }

        public NXPAlertDialog create() {
            return new NXPAlertDialog(builder.create());
        }

        /**
         * Returns the alert already showing, so the caller can keep it.
         */
        public NXPAlertDialog show() {
            NXPAlertDialog alert = create();
            alert.show();
            return alert;
        }

        private static DialogInterface.OnClickListener toDialogListener(@Nullable View.OnClickListener listener) {
            if (listener == null) return null;
            // which is the button constant AlertDialog passes, and getButton turns it back into
            // that button's view. The cast holds because these listeners only sit on dialogs that
            // AlertDialog.Builder made.
            return (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which));
        }
    }
}
