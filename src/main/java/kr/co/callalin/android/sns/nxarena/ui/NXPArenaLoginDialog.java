/*
 * Shows a login form for the Arena account type, turns the typed password into a SHA-512 string
 * and posts a sign-in request whose error code decides what happens next. The session JSON given
 * to newInstance is read back in getSession to supply the guest id and token for that request. An
 * accepted result is packed into a Bundle and handed once to the NPAuthListener before the dialog
 * closes. Other codes mark a field, raise an alert or open a child dialog (verification, reset,
 * change password, sign-up) whose result can retry onLogin or cancel the whole login. The id of
 * the last fully successful login is kept in private SharedPreferences and prefilled by
 * createView.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPPendingAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendEmailForUnprotectNUserRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaLoginView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.insign.NXPInSign;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * A caller should set the listener with setResultListener before a result arrives, because
 * invokeResult silently drops a result when no listener is set.
 */
public class NXPArenaLoginDialog extends NPDialogBase {
    public static final String TAG = NXPArenaLoginDialog.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the session string and getSession reads it back.
     */
    private static final String KEY_EXTRA_DATA = "extraData";
    /**
     * Preference file and key holding the id of the last login that returned SUCCESS.
     */
    private static final String ARENA_SHARED_PREFERENCE_NAME = "nxarenainfo";
    private static final String ARENA_ACCOUNT_ID_SHARED_KEY = "nxarenaid";
    /**
     * Created in createView and cleared by dismiss after its id and password fields are blanked.
     */
    private NXPArenaLoginView loginView;
    /**
     * Receives at most one result: invokeResult nulls it after the first call, so a back press
     * after a login result reports nothing more.
     */
    private NPAuthListener resultListener;

    /**
     * Maps an accepted login result to pending authentication info, or null for any other code.
     * Every code onLogin passes here hits a non-null branch.
     */
    @Nullable
    private NXPPendingAuthenticationInfo createArenaAuthInfo(final ToyLoginResult loginResult,
                                                             @NonNull final String userId,
                                                             @NonNull final char[] password) {
        // The id doubles as the email only when it passes isValidEmail; an id that is not an email
        // leaves the email field null.
        String email = NXStringUtil.isValidEmail(userId) ? userId : null;
        NXPProviderAuthenticationInfo providerAuthenticationInfo;

        final ToyLoginResult.ResultSet resultSet = loginResult.result;
        final int errorCode = loginResult.errorCode;
        NXPPendingAuthenticationInfo pendingAuthenticationInfo;
        switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode)) {
            case SUCCESS:
            case WITHDRAWAL_PROCESSING_BY_THE_USER:
            case USING_NPSN_USER_NEED_RESOLVE:
                // 회원 상태가 정상 이거나 탈퇴 예정 상태 일경우

                providerAuthenticationInfo = new NXPProviderAuthenticationInfo(
                        NXToyLoginType.LoginTypeNXArena.getValue(), userId, password, email);
                // The success-like codes carry the result set's withdrawExpiresIn alongside the
                // error code.
                pendingAuthenticationInfo = new NXPPendingAuthenticationInfo(
                        providerAuthenticationInfo, resultSet.withdrawExpiresIn, errorCode);

                return pendingAuthenticationInfo;

            case INACTIVE_ACCOUNT:
                providerAuthenticationInfo = new NXPProviderAuthenticationInfo(
                        NXToyLoginType.LoginTypeNXArena.getValue(), userId, password, email);
                // An inactive account carries memberId, guid and memberType from the result set
                // instead of withdrawExpiresIn.
                pendingAuthenticationInfo = new NXPPendingAuthenticationInfo(providerAuthenticationInfo,
                        resultSet.memberId, resultSet.guid, resultSet.memberType, errorCode);

                return pendingAuthenticationInfo;

            default: // Failed
                return null;
        }
    }

    /**
     * MODE_PRIVATE keeps the cached id readable only by this app.
     */
    private SharedPreferences getArenaSharedPreference() {
        return applicationContext.getSharedPreferences(
                ARENA_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Text is resolved with the locale stored in the common preferences, not the device locale.
     */
    private String getLocalizedString(@StringRes int id) {
        return NXLocalizedString.getText(
                applicationContext,
                NXToyCommonPreferenceController.getInstance().getLocale(),
                id
        );
    }

    /**
     * Arguments must come from newInstance. An empty or absent session string yields a default
     * NXToySession instead of a parse.
     */
    private NXToySession getSession() {
        final String strExtraData = getArguments().getString(KEY_EXTRA_DATA, "");
        if (NXStringUtil.isNotEmpty(strExtraData)) {
            return NXJsonUtil.fromObject(strExtraData, NXToySession.class);
        } else {
            return new NXToySession();
        }
    }

    /**
     * The listener is nulled after use, so whichever of login or cancel arrives first is the only
     * result reported.
     */
    private void invokeResult(final int errorCode, final String errorText, final Bundle data) {
        if (resultListener != null) {
            resultListener.onResult(errorCode, errorText, data);
            resultListener = null;
        }
    }

    /**
     * Stores the theme from getToyDefaultTheme and the session string in the arguments; the dialog
     * reads the session back only when a login starts.
     */
    public static NXPArenaLoginDialog newInstance(@NonNull final Activity ownerActivity,
                                                  @NonNull final String session) {
        final NXPArenaLoginDialog dialog = new NXPArenaLoginDialog();

        final Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(ownerActivity));
        args.putString(KEY_EXTRA_DATA, session);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The password argument is already the SHA-512 string produced by createView or the sign-up
     * path, and the verification retry reuses that same string. The request callback dismisses the
     * progress dialog first, then branches on the error code.
     */
    private void onLogin(@NonNull final String id, @NonNull final String password) {
        final NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
        String uuid = pref.getUUID();
        String uuid2 = pref.getUUID2();

        Activity activity = getActivity();
        // Both UUIDs are required; if either is null a toast is shown and nothing is posted,
        // before the progress dialog appears, so nothing is left to dismiss.
        if (NXStringUtil.isNull(uuid) || NXStringUtil.isNull(uuid2)) {
            NXPArenaUtil.showToastMessage(activity, "UUID is null");
            return;
        }

        final NXToySession authorizedSession = getSession();

        showProgressDialog();
        String guestId = null;
        // Only a guest session contributes its user id; other session types send a null guestId,
        // while the session token is sent in every case.
        if (authorizedSession.getType() == NXToyLoginType.LoginTypeGuest.getValue()) {
            guestId = authorizedSession.getUserId();
        }

        // Create signInCredential
        NXPAuthRequestCredential signInCredential = new NXPAuthRequestCredential(
                guestId, authorizedSession.getNptoken());

        // Create request
        NXToySignInRequest request = new NXToySignInRequest(signInCredential, id,
                password.toCharArray(), uuid, uuid2,
                NXToyLoginType.LoginTypeNXArena.getValue(),
                new NXToySignInRequestOptionalBody(id));

        // Returns that only mark a field or open another dialog leave this dialog open with no
        // result reported, so the user can retry.
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            dismissProgressDialog();

            final ToyLoginResult loginResult = (ToyLoginResult) result;
            final Bundle bundle = new Bundle();
            switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(loginResult.errorCode)) {
                case SUCCESS:
                case WITHDRAWAL_PROCESSING_BY_THE_USER:
                case USING_NPSN_USER_NEED_RESOLVE:
                // These four codes count as a completed login and store pending auth info under
                // the legacy key, built from the same id and hashed password that were sent.
                case INACTIVE_ACCOUNT:
                    // 계정 유효성 체크가 성공이거나 탈퇴 예정 인 경우 로그인을 정상 처리한다.
                    bundle.putParcelable("legacy_auth_info_for_email_and_arena",
                            createArenaAuthInfo(loginResult, id, password.toCharArray()));
                    break;
                // The dialog stays open; a successful verification re-runs onLogin with the same
                // id and hashed password.
                case ARENA_AUTH_NEED_ARENA_VERIFICATION:// E-mail 인증 안됨 -> E-mail 인증 페이지 전환
                    showVerificationCodeView(id, password);
                    return;
                case ARENA_AUTH_NOT_AVAILABLE_ID:
                case ARENA_AUTH_INVALID_ID_FORMAT:
                    // Id problems are shown under the id field, and the dialog stays open.
                    loginView.setIdErrorMessage(loginResult.errorText);
                    return;
                case ARENA_AUTH_WRONG_PASSWORD:
                    // The password field was cleared when the button was pressed, so the user
                    // retypes it under this message.
                    loginView.setPasswordErrorMessage(loginResult.errorText);
                    return;
                case ARENA_AUTH_PASSWORD_RESET_REQUIRED: // s-mode 사용자 (비밀번호 초기화 필요함)
                    // Cancel only closes the alert, leaving the login form; the positive button
                    // opens the change-password dialog in mode 2 for this id.
                    final NXPAlertDialog passwordResetRequiredDialog = new NXPAlertDialog.Builder(getActivity())
                            .setMessage(getLocalizedString(R.string.npres_auth_arena_password_reset_required_description))
                            .setTitle(getLocalizedString(R.string.npres_auth_arena_password_reset_required_title))
                            .setNegativeButton(getLocalizedString(R.string.npres_auth_arena_password_reset_required_cancel), new NXClickListener() {
                                @Override
                                protected void onSwallowClick(View v) {
                                }
                            })
                            .setPositiveButton(getLocalizedString(R.string.npres_auth_arena_password_reset_required_reset_password), new NXClickListener() {
                                @Override
                                public void onSwallowClick(View v) {
                                    showResetPasswordViewForSModeUser(id);
                                }
                            })
                            .create();
                    passwordResetRequiredDialog.show();
                    return;
                case ARENA_AUTH_REACTIVATION_REQUIRED: // n-mode 사용자
                    // The positive button first requests a verification email, and only when that
                    // succeeds opens the reset dialog.
                    final NXPAlertDialog reactivationRequiredDialog = new NXPAlertDialog.Builder(getActivity())
                            .setMessage(getLocalizedString(R.string.npres_auth_arena_reactivation_required))
                            .setTitle(getLocalizedString(R.string.npres_auth_arena_reactivation_required_title))
                            .setNegativeButton(getLocalizedString(R.string.npres_auth_arena_reactivation_required_cancel), new NXClickListener() {
                                @Override
                                protected void onSwallowClick(View v) {
                                }
                            })
                            .setPositiveButton(getLocalizedString(R.string.npres_auth_arena_reactivation_required_reactivate), new NXClickListener() {
                                @Override
                                public void onSwallowClick(View v) {
                                    sendVerificationCodeForUnprotectNModeUser(id);
                                }
                            })
                            .create();
                    reactivationRequiredDialog.show();
                    return;
                // Treated as a completed login but, unlike the four codes above, no pending auth
                // info is put in the bundle.
                case USING_NPSN_USER:
                    break;
                default:
                    // Any other code shows a generic alert with the server text and code, and the
                    // dialog stays open.
                    NXPArenaUtil.showErrorAlert(getActivity(), loginResult.errorText, loginResult.errorCode);
                    return;
            }

            // Only an exact SUCCESS caches the id; for example INACTIVE_ACCOUNT still completes
            // the login but leaves the cached id unchanged.
            if(loginResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                // 로그인에 성공한 경우, ID를 SharedPreference에 저장
                final SharedPreferences sharedPreferences = getArenaSharedPreference();
                sharedPreferences.edit().putString(ARENA_ACCOUNT_ID_SHARED_KEY, id).apply();
            }

            // The listener gets the whole result as JSON under "toyresult" before dismiss clears
            // the view.
            bundle.putString("toyresult", NXJsonUtil.toJsonString(loginResult));
            invokeResult(loginResult.errorCode, loginResult.errorText, bundle);
            dismiss();
        });
    }

    /**
     * Sends the email request with the id and the stored locale; a failure shows an alert and
     * leaves the login form as is.
     */
    final void sendVerificationCodeForUnprotectNModeUser(@NonNull final String id) {
        showProgressDialog();

        final String localeCode = NXToyCommonPreferenceController.getInstance().getLocale();
        final NXPSendEmailForUnprotectNUserRequest request = new NXPSendEmailForUnprotectNUserRequest(id, localeCode);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            dismissProgressDialog();

            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                NXPArenaUtil.showErrorAlert(getActivity(), result.errorText, result.errorCode);
                return;
            }

            showResetPasswordViewForNModeUser(id);
        });
    }

    /**
     * The progress dialog stays up while the child dialog is open. On success, an email id
     * returned in the data replaces the id field; an absent key gives an empty field.
     */
    private void showForgotPasswordView() {
        showProgressDialog();

        final Activity owner = getActivity();
        final NXPArenaSendCodeDialog sendCodeDialog = NXPArenaSendCodeDialog.newInstance(owner);
        sendCodeDialog.setResultListener((errorCode, errorText, data) -> {
            dismissProgressDialog();

            // back
            if (errorCode == NXPArenaFormDialog.RESULT_BACK) {
                onBackPressed();
                return;
            }

            if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                if (data != null) {
                    String emailId = data.getString("KEY_EMAIL_ID", "");
                    loginView.setIdText(emailId);
                }
            }
        });
        sendCodeDialog.showDialog(owner, "NXPArenaSendCodeDialog");
    }

    /**
     * Opens the reset dialog in mode 1; any result other than back just removes the progress
     * dialog and returns to the login form.
     */
    private void showResetPasswordViewForNModeUser(@NonNull final String id) {
        showProgressDialog();

        final Activity owner = getActivity();
        final NXPArenaResetPasswordDialog dialog = NXPArenaResetPasswordDialog.newInstance(
                owner, 1, id);
        dialog.setResultListener((errorCode, errorText, data) -> {
            dismissProgressDialog();

            // back
            if (errorCode == NXPArenaFormDialog.RESULT_BACK) {
                onBackPressed();
            }
        });
        dialog.showDialog(owner, "NXPArenaResetPasswordDialog");
    }

    /**
     * Same flow as the mode 1 reset, but opens the change-password dialog in mode 2 for the given
     * id.
     */
    final void showResetPasswordViewForSModeUser(@NonNull final String id) {
        showProgressDialog();

        final Activity owner = getActivity();
        final NXPArenaChangePasswordDialog dialog = NXPArenaChangePasswordDialog.newInstance(
                owner, 2, id);
        dialog.setResultListener((errorCode, errorText, data) -> {
            dismissProgressDialog();

            // back
            if(errorCode == NXPArenaFormDialog.RESULT_BACK) {
                // The qualified call reaches this dialog's onBackPressed from inside the listener,
                // so a back in the child also cancels this login.
                NXPArenaLoginDialog.this.onBackPressed();
            }
        });
        dialog.showDialog(owner, "NXPArenaChangePasswordDialog");
    }

    /**
     * Service configuration picks between the in-app simple sign-up page and a web sign-up page.
     */
    private void showSignUpView() {
        final Activity owner = getActivity();
        if (NXPService.getInstance().useSimpleSignUp()) {
            showSimpleSignUpDialog(owner);
        } else {
            NXPArenaUtil.showWeb(owner, NXPArenaUtil.getSignUpURL());
        }
    }

    /**
     * The callback hands over base64-encoded credentials; they are decoded and the password bytes
     * are hashed, so onLogin gets the same form as a typed password.
     */
    private void showSimpleSignUpDialog(@NonNull Activity activity) {
        NXPInSign nxpInSign = new NXPInSign();
        nxpInSign.showSimpleSignUpPage(activity, new NXPInSign.SimpleSignUpCallback() {
            @Override
            public void onSuccess(@NonNull String id, @NonNull String password) {
                final String decodedId = NXStringUtil.base64DecodeStr(id);

                final byte[] decodedPassword = NXByteUtil.base64Decode(password);
                final String encodedPassword = NXCrypto.sha512(decodedPassword);
                // The decoded password bytes are overwritten with zeros once hashed, so the plain
                // bytes do not stay in memory.
                Arrays.fill(decodedPassword, (byte)0);

                NXPArenaLoginDialog.this.onLogin(decodedId, encodedPassword);
            }

            @Override
            public void onFailure(int errorCode, String error) {
                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
                String errorMessage;
                // Invalid credentials get the login-retry text; any other failure gets the generic
                // retry text with the code appended, e.g. " (5)" for code 5.
                if (errorCode == AuthErrorCode.InvalidSignUpCredentials.value) {
                    errorMessage = localeManager.getString(R.string.npres_simple_sign_up_login_retry_message);
                } else {
                    errorMessage = localeManager.getString(R.string.npres_simple_sign_up_retry_message) + " ("+errorCode+")";
                }
                new NXPAlertDialog.Builder(activity)
                        .setMessage(errorMessage)
                        .setPositiveButton(localeManager.getString(R.string.confirm), null)
                        .show();
            }
        });
    }

    /**
     * A success result re-runs onLogin with the original id and hashed password; any other
     * non-back result leaves the login form open.
     */
    private void showVerificationCodeView(@NonNull final String id, @NonNull final String password) {
        showProgressDialog();

        final Activity owner = getActivity();
        final NXPArenaVerificationCodeDialog dialog = NXPArenaVerificationCodeDialog.newInstance(
                owner, id);
        dialog.setResultListener((errorCode, errorText, data) -> {
            dismissProgressDialog();

            if (errorCode == NXPArenaFormDialog.RESULT_BACK) {
                onBackPressed();
                return;
            }

            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) { // Fail
                return;
            }

            NXPArenaLoginDialog.this.onLogin(id, password);
        });
        dialog.showDialog(owner, "NXPArenaVerificationCodeDialog");
    }

    /**
     * Inflates the form, prefills the cached id, or an empty string if none is cached, and wires
     * all buttons. Close and back share the cancel path.
     */
    @Override
    public View createView() {

        loginView = (NXPArenaLoginView) View.inflate(
                applicationContext, R.layout.nxp_nexon_arena_login_view, null);

        final SharedPreferences sharedPreferences = getArenaSharedPreference();
        final String cachedID = sharedPreferences.getString(ARENA_ACCOUNT_ID_SHARED_KEY, "");
        loginView.setIdText(cachedID);
        loginView.setLoginButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Without a network the click only shows a toast; no request is started and the
                // password stays in the field.
                if (!NXDeviceUtil.isAvailableNetwork(applicationContext)) {
                    NXToastUtil.show(
                            applicationContext,
                            getLocalizedString(R.string.npres_check_network),
                            Toast.LENGTH_SHORT
                    );
                    return;
                }

                // Surrounding whitespace is trimmed from the id before it is sent and possibly
                // cached.
                final String id = loginView.getIdText().trim();

                final Editable passwordEditText = loginView.getPasswordTextEditable();
                if (passwordEditText == null) {
                    ToyLog.e("EditText is null.");
                    return;
                }

                // The password is copied out as chars and the field cleared at once, so it is gone
                // from the view even if the login later fails.
                char[] password = NXCharUtil.getChars(passwordEditText);
                loginView.clearPasswordText();

                byte[] decodedPassword = NXByteUtil.charArrayToBytes(password);
                final String encodedPassword = NXCrypto.sha512(decodedPassword);
                // Only the SHA-512 string leaves this method; the byte copy is zeroed right after
                // hashing.
                Arrays.fill(decodedPassword, (byte)0);

                NXPArenaLoginDialog.this.onLogin(id, encodedPassword);
            }
        });
        loginView.setCreateAccountButtonListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                showSignUpView();
            }
        });

        loginView.setForgotPasswordButtonListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                showForgotPasswordView();
            }
        });

        // Closing goes through onBackPressed, so it reports the same cancel result as the back
        // button.
        loginView.setCloseButtonListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                // back button이랑 처리동일
                NXPArenaLoginDialog.this.onBackPressed();
            }
        });

        loginView.setBackButtonListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                // back button이랑 처리동일
                NXPArenaLoginDialog.this.onBackPressed();
            }
        });

        // The login button starts disabled.
        loginView.setLoginButtonEnabled(false);

        return loginView;
    }

    /**
     * Blanks the fields and drops the view reference before the base dismiss, whether the close
     * came from a result or a cancel.
     */
    @Override
    public void dismiss() {
        if(loginView != null) {
            loginView.setIdText("");
            loginView.clearPasswordText();
            loginView = null;
        }

        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a progress dialog shows, so a pending request cannot be cancelled
        // by back.
        if(isShowingProgressDialog()) {
            return;
        }

        final Bundle bundle = new Bundle();
        // The cancel result carries code 90201 with text "user cancel" and the LoginWithNXArena
        // tag, and is serialized under the same "toyresult" key as a login.
        NXToyResult result =
                new NXToyResult(90201, "user cancel",
                        "user cancel", NXToyRequestTag.LoginWithNXArena.getValue());

        bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
        invokeResult(90201, "user cancel", bundle);

        // The base back handling runs after the cancel is reported, even when no listener was left
        // to receive it.
        super.onBackPressed();
    }

    /**
     * Replaces any earlier listener; a listener set after a result was already reported receives
     * only later ones.
     */
    public void setResultListener(final NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }
}
