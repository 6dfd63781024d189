/*
 * A custom layout whose children are looked up once after inflation; callers then drive it through
 * setters and listener hooks rather than touching the children. Every field is null until
 * onFinishInflate has run, so no method may be called before that. The two FieldWatchers read the
 * view's shared fields, so an edit in either field re-checks both texts.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.npaccount.R;

/**
 * The Arena sign-in form (root of nxp_nexon_arena_login_view): id and password fields, each with an
 * error text under it, and the login, create-account, forgot-password, close and back buttons.
 * The login button is enabled while both fields hold text; typing in a field hides its error.
 */
public class NXPArenaLoginView extends LinearLayout {
    private EditText idField;
    private EditText passwordField;
    private TextView idError;
    private TextView passwordError;
    private View loginButton;

    /**
     * Only the inflation constructor is declared, so the view is built from a layout, which then
     * calls onFinishInflate.
     */
    public NXPArenaLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        idField = findViewById(R.id.nxp_arena_id);
        passwordField = findViewById(R.id.nxp_arena_password);
        idError = findViewById(R.id.nxp_arena_id_error);
        passwordError = findViewById(R.id.nxp_arena_password_error);
        loginButton = findViewById(R.id.nxp_arena_login);
        // Each watcher hides its own error but checks both fields; until the first edit, the login
        // button keeps the state the layout gave it.
        idField.addTextChangedListener(new FieldWatcher(idError));
        passwordField.addTextChangedListener(new FieldWatcher(passwordError));
    }

    public void setIdText(String text) {
        idField.setText(text);
    }

    public String getIdText() {
        return idField.getText().toString();
    }

    /**
     * Returns the live Editable rather than a String built from it, so the caller can read the
     * password and clear it in place.
     */
    @Nullable
    public Editable getPasswordTextEditable() {
        return passwordField.getText();
    }

    /**
     * Clearing a non-empty password runs the watcher, which hides the password error and disables
     * login, so set a password error after clearing, not before.
     */
    public void clearPasswordText() {
        Editable password = passwordField.getText();
        if (password != null) password.clear();
    }

    public void setIdErrorMessage(String message) {
        showError(idError, message);
    }

    public void setPasswordErrorMessage(String message) {
        showError(passwordError, message);
    }

    public void setLoginButtonEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
    }

    public void setLoginButtonListener(OnClickListener listener) {
        loginButton.setOnClickListener(listener);
    }

    public void setCreateAccountButtonListener(OnClickListener listener) {
        findViewById(R.id.nxp_arena_create_account).setOnClickListener(listener);
    }

    public void setForgotPasswordButtonListener(OnClickListener listener) {
        findViewById(R.id.nxp_arena_forgot_password).setOnClickListener(listener);
    }

    public void setCloseButtonListener(OnClickListener listener) {
        findViewById(R.id.nxp_arena_close).setOnClickListener(listener);
    }

    public void setBackButtonListener(OnClickListener listener) {
        findViewById(R.id.nxp_arena_back).setOnClickListener(listener);
    }

    /**
     * A null or empty message sets the view to GONE, so it takes no space; any other message shows
     * it.
     */
    private static void showError(TextView errorView, String message) {
        errorView.setText(message);
        errorView.setVisibility(message == null || message.isEmpty() ? GONE : VISIBLE);
    }

    /** Hides its field's error on a change and enables login while both fields hold text. */
    private final class FieldWatcher implements TextWatcher {
        private final TextView errorView;

        FieldWatcher(TextView errorView) {
            this.errorView = errorView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including one made by setIdText, so setting the id also
            // hides its error and re-checks the button.
            showError(errorView, null);
            // Example: id "a" with an empty password gives false; spaces count as text, because
            // the length is not trimmed.
            setLoginButtonEnabled(idField.length() > 0 && passwordField.length() > 0);
        }
    }
}
