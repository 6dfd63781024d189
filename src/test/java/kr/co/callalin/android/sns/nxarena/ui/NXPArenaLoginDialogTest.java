/*
 * Drives the arena login dialog under Robolectric against a local stub server. Each test seeds
 * accounts in ArenaStub and opens the dialog through open(), then types into its fields and clicks
 * its buttons. It then checks the codes and bundles the result listener collected, the stub's
 * stored state, and which child dialogs, alerts or toasts appeared. Clicks go through click(): it
 * waits a second, clicks, then settle() waits until the topmost NPDialogBase shows no progress.
 * That way each assertion after a click sees its request already answered.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.MainLooper;
import com.callalin.npaccount.R;
import com.callalin.npaccount.TestApplication;
import com.callalin.platform.auth.model.NXPPendingAuthenticationInfo;
import com.callalin.stubs.server.ArenaStub;
import com.callalin.stubs.server.ArenaStub.State;
import com.callalin.stubs.server.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.callalin.toy.android.ui.NPDialogBase;

@RunWith(RobolectricTestRunner.class)
public class NXPArenaLoginDialogTest {
    private Activity activity;
    private NXPArenaLoginDialog dialog;
    /**
     * Each listener callback appends its code here and its bundle to data at the same index; both
     * lists last the whole test, so a dialog opened a second time reports at index 1.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<Bundle> data = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Starts the stub server that holds the accounts and answers the dialogs' requests, before
        // the activity is built.
        PlatformServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds the dialog from a session JSON string and registers the collecting listener. It then
     * shows the dialog under the tag "login" and idles the main looper, so its views exist before
     * any lookup.
     */
    private void open(String session) {
        dialog = NXPArenaLoginDialog.newInstance(activity, session);
        // The text argument is not kept; tests read the result text from the bundle's "toyresult"
        // entry.
        dialog.setResultListener((code, text, bundle) -> {
            codes.add(code);
            data.add(bundle);
        });
        dialog.showDialog(activity, "login");
        shadowOf(getMainLooper()).idle();
    }

    private DialogFragment child(String tag) {
        // Gives null when no fragment with that tag is in the activity's fragment manager.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static View view(DialogFragment fragment, int id) {
        // Looks in the fragment's dialog window, so the fragment must already be showing; with no
        // dialog yet, getDialog() is null and this throws.
        return fragment.getDialog().findViewById(id);
    }

    private static void type(DialogFragment fragment, int id, String text) {
        ((EditText) view(fragment, id)).setText(text);
    }

    /** Clicks a second after the last click (the buttons swallow bursts), then waits for the requests. */
    private void click(DialogFragment fragment, int id) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(fragment, id).performClick();
        // Settling here is what lets every assertion after a click see the request it started
        // already answered.
        settle();
    }

    private static void waitFor(BooleanSupplier condition) {
        assertTrue(MainLooper.waitUntil(condition));
    }

    /** Waits until the topmost dialog has no request pending (a lower one's progress waits for its child). */
    private void settle() {
        waitFor(() -> {
            NPDialogBase top = null;
            for (Fragment shown : activity.getFragmentManager().getFragments()) {
                if (shown instanceof NPDialogBase) top = (NPDialogBase) shown;
            }
            // With no NPDialogBase left, as after the login dialog closes itself, the wait ends at
            // once.
            return top == null || !top.isShowingProgressDialog();
        });
    }

    private void logIn(String id, String password) {
        type(dialog, R.id.nxp_arena_id, id);
        type(dialog, R.id.nxp_arena_password, password);
        // Because click waits and settles, back-to-back logIn calls each get their own finished
        // response.
        click(dialog, R.id.nxp_arena_login);
    }

    private void confirmAlert(String expectedPart) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The actual message goes into the failure text, so a mismatch shows what the alert said.
        assertTrue(String.valueOf(shadowOf(alert).getMessage()), shadowOf(alert).getMessage().toString().contains(expectedPart));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void logInSendsTheDigestAndAnswersByTheAccountState() {
        ArenaStub.addAccount("a@x.com", "pw1", State.ACTIVE);
        ArenaStub.addAccount("i@x.com", "pw1", State.INACTIVE);
        // The guest session goes in as JSON; after a successful login the stub records that guest
        // id against the account.
        open(NXJsonUtil.toJsonString(new NXToySession("guest-7", "token", NXToyLoginType.LoginTypeGuest.getValue(), null, 0)));
        // The login button needs both fields: disabled when empty, still disabled with only the
        // id, enabled once a password is typed.
        assertFalse(view(dialog, R.id.nxp_arena_login).isEnabled());
        type(dialog, R.id.nxp_arena_id, "a@x.com");
        assertFalse(view(dialog, R.id.nxp_arena_login).isEnabled());
        type(dialog, R.id.nxp_arena_password, "bad");
        assertTrue(view(dialog, R.id.nxp_arena_login).isEnabled());

        // An unknown id shows the id error and a wrong password shows the password error text;
        // neither reaches the listener.
        logIn("nobody@x.com", "pw1");
        assertEquals(View.VISIBLE, view(dialog, R.id.nxp_arena_id_error).getVisibility());
        logIn("a@x.com", "bad");
        assertEquals("The password is wrong.", ((TextView) view(dialog, R.id.nxp_arena_password_error)).getText().toString());
        assertTrue(codes.isEmpty());

        // An active account reports 0 with pending auth info carrying the email and a result text,
        // and the dialog removes itself.
        logIn("a@x.com", "pw1");
        NXPPendingAuthenticationInfo info = data.get(0).getParcelable("legacy_auth_info_for_email_and_arena");
        assertEquals(List.of(0), codes);
        assertEquals("a@x.com", info.providerInfo.email);
        assertNotNull(data.get(0).getString("toyresult"));
        assertEquals("guest-7", ArenaStub.guestId("a@x.com"));
        assertFalse(dialog.isAdded());

        // Reopened with an empty session, the id field is filled with the last id that logged in.
        open("");
        assertEquals("a@x.com", ((EditText) view(dialog, R.id.nxp_arena_id)).getText().toString());
        // The inactive account reports 2504 at index 1 with a member id; with no guest session, no
        // guest id is linked.
        logIn("i@x.com", "pw1");
        info = data.get(1).getParcelable("legacy_auth_info_for_email_and_arena");
        assertEquals(List.of(0, 2504), codes);
        assertNotNull(info.memberId);
        assertEquals(null, ArenaStub.guestId("i@x.com"));
    }

    @Test
    public void withoutUuidsOrNetworkAToastAndNoRequest() {
        ArenaStub.addAccount("b@x.com", "pw", State.ACTIVE);
        open("");
        // With the stored uuid removed, the login shows a toast instead of sending a request.
        NXToyCommonPreferenceController.getInstance().getPreference().edit().remove("uuid").commit();
        logIn("b@x.com", "pw");
        assertEquals("UUID is null", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next attempt show the network toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        logIn("b@x.com", "pw");
        assertEquals(activity.getString(R.string.npres_check_network), ShadowToast.getTextOfLatestToast());
        // Neither attempt reached the stub's sign-in, and the listener was never called.
        assertEquals(0, ArenaStub.signIns("b@x.com"));
        assertTrue(codes.isEmpty());
    }

    @Test
    public void backCloseAndTheBackButtonReportUserCancelOnce() {
        ArenaStub.addAccount("c@x.com", "pw", State.ACTIVE);
        open("");
        type(dialog, R.id.nxp_arena_id, "c@x.com");
        type(dialog, R.id.nxp_arena_password, "wrong");
        // Clicked directly, without click()'s wait, so the wrong-password request is still pending
        // at the first back press.
        view(dialog, R.id.nxp_arena_login).performClick();
        dialog.getDialog().onBackPressed();
        assertTrue(dialog.isAdded());
        settle();
        dialog.getDialog().onBackPressed();
        // Both back paths run once the request is done, yet the codes below hold a single 90201
        // for this dialog.
        dialog.onBackPressed();
        settle();
        assertFalse(dialog.isAdded());

        open("");
        // The close button and the back button each report 90201 as well, making three callbacks
        // in all.
        click(dialog, R.id.nxp_arena_close);
        open("");
        click(dialog, R.id.nxp_arena_back);
        assertEquals(List.of(90201, 90201, 90201), codes);
        assertTrue(data.get(0).getString("toyresult").contains("user cancel"));
    }

    @Test
    public void signUpTakesTheSimplePageOrTheWebPage() throws Exception {
        // Each pass opens the dialog, taps create account, and hands the simple sign-up page's web
        // view client the stub's result URL for the same email.
        for (int i = 0; i < 2; i++) {
            open("");
            click(dialog, R.id.nxp_arena_create_account);
            WebView page = (WebView) view(child("NXPSimpleSignUpDialog"), R.id.nxp_web_view);
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, ArenaStub.signUpPageResult("new@x.com", "secret"));
            settle();
        }
        // Only the first pass logs in. The second, for the same email, ends in the retry alert
        // with " (2602)" appended and leaves its dialog open for the click below.
        assertEquals(List.of(0), codes);
        assertEquals(1, ArenaStub.signIns("new@x.com"));
        confirmAlert(activity.getString(R.string.npres_simple_sign_up_retry_message) + " (2602)");

        // With the useSimpleSignUp switch off, create account opens NXPArenaWebDialog on the
        // stub's sign-up page instead.
        TestApplication.setServiceSwitch("useSimpleSignUp", false);
        click(dialog, R.id.nxp_arena_create_account);
        WebView page = (WebView) view(child("NXPArenaWebDialog"), R.id.nxp_web_view);
        assertEquals("http://127.0.0.1:18765/api/arena/signup", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void forgotPasswordSetsANewPasswordWithTheMailedCodeAndFillsTheId() {
        ArenaStub.addAccount("f@x.com", "old", State.ACTIVE);
        open("");
        click(dialog, R.id.nxp_arena_forgot_password);
        // Forgot password opens the send-code dialog as a child; a back press on the login dialog
        // meanwhile does not close it.
        DialogFragment sendCode = child("NXPArenaSendCodeDialog");
        dialog.onBackPressed();
        assertTrue(dialog.isAdded());

        type(sendCode, R.id.nxp_arena_email, "f@x.com");
        // Sending stores a code for the email in the stub, which is typed back along with the new
        // password.
        click(sendCode, R.id.nxp_arena_send);
        type(sendCode, R.id.nxp_arena_code, ArenaStub.code("f@x.com"));
        type(sendCode, R.id.nxp_arena_new_password, "new");
        click(sendCode, R.id.nxp_arena_form_submit);
        // Submitting closes the child and copies its email into the login dialog's id field, so
        // only the password is typed next.
        assertFalse(sendCode.isAdded());
        assertEquals("f@x.com", ((EditText) view(dialog, R.id.nxp_arena_id)).getText().toString());

        type(dialog, R.id.nxp_arena_password, "new");
        click(dialog, R.id.nxp_arena_login);
        assertEquals(List.of(0), codes);
    }

    @Test
    public void anUnverifiedAccountChecksTheMailedCodeThenLogsInAgain() {
        ArenaStub.addAccount("v@x.com", "pw", State.UNVERIFIED);
        open("");
        logIn("v@x.com", "pw");
        // An unverified account opens the verification dialog instead of reporting a result.
        DialogFragment verification = child("NXPArenaVerificationCodeDialog");
        type(verification, R.id.nxp_arena_code, ArenaStub.code("v@x.com"));
        click(verification, R.id.nxp_arena_form_submit);
        assertEquals(List.of(0), codes);
        // Submitting the mailed code signs in a second time, and the listener hears only that
        // login's 0.
        assertEquals(2, ArenaStub.signIns("v@x.com"));
    }

    @Test
    public void sModeChangesThePasswordAndNModeMailsACodeWhoseDialogBacksOut() {
        ArenaStub.addAccount("s@x.com", "pw", State.PASSWORD_RESET_REQUIRED);
        ArenaStub.addAccount("n@x.com", "pw", State.REACTIVATION_REQUIRED);
        open("");
        logIn("s@x.com", "pw");
        // A reset-required account first shows an alert; confirming it opens the change-password
        // dialog.
        confirmAlert(activity.getString(R.string.npres_auth_arena_password_reset_required_description));
        DialogFragment change = child("NXPArenaChangePasswordDialog");
        type(change, R.id.nxp_arena_password, "pw");
        type(change, R.id.nxp_arena_new_password, "pw2");
        click(change, R.id.nxp_arena_form_submit);
        assertEquals(State.ACTIVE, ArenaStub.state("s@x.com"));
        // The change activates the account on the stub but reports nothing and leaves the login
        // dialog open.
        assertTrue(dialog.isAdded());

        logIn("n@x.com", "pw");
        // A reactivation-required account's alert, once confirmed, has a code mailed and the
        // reset-password dialog shown.
        confirmAlert(activity.getString(R.string.npres_auth_arena_reactivation_required));
        assertNotNull(ArenaStub.code("n@x.com"));
        click(child("NXPArenaResetPasswordDialog"), R.id.nxp_arena_form_back);
        // Backing out of that dialog closes the login dialog too, with 90201 as the only callback.
        assertFalse(dialog.isAdded());
        assertEquals(List.of(90201), codes);
    }

    @Test
    public void theListenerHearsOnceWhenBackFollowsAFinishedLogin() {
        ArenaStub.addAccount("o@x.com", "pw", State.WITHDRAWAL_PENDING);
        open("");
        logIn("o@x.com", "pw");
        dialog.onBackPressed();
        // The withdrawal-pending login reports 2501, and the back press after it adds no second
        // callback.
        assertEquals(List.of(2501), codes);
    }
}
