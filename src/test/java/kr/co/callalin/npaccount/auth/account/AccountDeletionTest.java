/*
 * Exercises account deletion for arena and krpc accounts against AccountStub. signIn() seeds a
 * member with one mobile and one pc game and installs its session. delete() is then called with
 * results::add as the callback, while the helpers confirm each alert and close each web page as it
 * appears. Each step is awaited with MainLooper.waitUntil, so a test follows the deletion flow one
 * screen at a time. A null result goes with a member removed from the stub; failures carry an
 * error code.
 */
package kr.co.callalin.npaccount.auth.account;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.MainLooper;
import com.callalin.npaccount.R;
import com.callalin.npaccount.TestApplication;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.stubs.server.AccountStub;
import com.callalin.stubs.server.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountDeletionTest {
    /**
     * Deletion callbacks in arrival order; tests wait on its size before reading the newest entry.
     */
    private final List<NXPAuthError> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private NXToySession signIn(String userId, NXToyLoginType type, boolean globalService) {
        // Seeds the member with token userId + "-token" and one mobile and one pc game named after
        // the user, which confirmNextAlert then looks for in the alert text.
        AccountStub.addMember(userId, userId + "-token", List.of(userId + " mobile game"), List.of(userId + " pc game"), globalService);
        NXToySession session = new NXToySession(userId, userId + "-token", type.getValue(), null, 7);
        // Installs the session in NXToySessionManager and also returns it for building the account
        // objects.
        NXToySessionManager.getInstance().setSession(session);
        return session;
    }

    private static void waitFor(BooleanSupplier done) {
        assertTrue(MainLooper.waitUntil(done));
    }

    /** Waits for an alert other than previous, checks it shows account's texts and the games when asked, and confirms it. */
    private AlertDialog confirmNextAlert(AlertDialog previous, AccountDeletionAlertInfo account, String games) throws InterruptedException {
        // Comparing with previous is needed because getLatestAlertDialog keeps returning the last
        // alert even after it is dismissed. Chained calls therefore pass the returned alert on.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(alert).getMessage());
        // With account null, only the click is done. Otherwise the title must match, and the
        // message must hold the description and both of games' game lines.
        if (account != null) assertTrue(message, account.getTitle().equals(String.valueOf(shadowOf(alert).getTitle()))
                && message.contains(account.getDescription()) && message.contains(games + " mobile game") && message.contains(games + " pc game"));
        alert.getButton(BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before the caller moves on.
        shadowOf(Looper.getMainLooper()).idle();
        return alert;
    }

    /** Hands the URL of the web page shown next to onPage, then closes the page. */
    private void closeNextPage(Consumer<String> onPage) throws InterruptedException {
        // A one-element array lets the wait's lambda keep the fragment it found.
        NXPWebDialog[] page = new NXPWebDialog[1];
        waitFor(() -> (page[0] = (NXPWebDialog) activity.getFragmentManager().findFragmentByTag("NXPWebDialog")) != null
                && page[0].getDialog() != null && page[0].getDialog().isShowing());
        WebView webView = page[0].getDialog().findViewById(R.id.nxp_web_view);
        // The URL is handed over before dismissal, so onPage can act while the page is open, as a
        // user would.
        onPage.accept(shadowOf(webView).getLastLoadedUrl());
        // Dismissing stands for the user closing the page; the deletion flow continues from there.
        page[0].dismiss();
    }

    @Test
    public void arenaDeletionDeletesOnConfirmOrSendsAGlobalAccountToTheCSPage() throws Exception {
        NXToySession session = signIn("arena-global", NXToyLoginType.LoginTypeNXArena, true);
        NXPArenaAccount arena = new NXPArenaAccount(NXToyLocaleManager.getInstance(activity), NXToyAuthManager.getInstance(), session);
        arena.delete(activity, results::add);
        // A global account shows two alerts: the inner call checks the first, and the outer
        // confirms the second unchecked; the CS page follows.
        AlertDialog alert = confirmNextAlert(confirmNextAlert(null, arena, "arena-global"), null, null);
        closeNextPage(url -> assertEquals("https://127.0.0.1:18765/insign/cs", url));
        waitFor(() -> results.size() == 1);
        // Closing the CS page reports ArenaCSPageClosed, and the member stays on the stub.
        assertEquals(AuthErrorCode.ArenaCSPageClosed.value, results.get(0).errorCode);
        assertTrue(AccountStub.isMember("arena-global"));

        session = signIn("arena-user", NXToyLoginType.LoginTypeNXArena, false);
        arena = new NXPArenaAccount(NXToyLocaleManager.getInstance(activity), NXToyAuthManager.getInstance(), session);
        arena.delete(activity, results::add);
        // A non-global account needs one confirmation; the result is null and the member is gone.
        confirmNextAlert(alert, arena, "arena-user");
        waitFor(() -> results.size() == 2);
        assertNull(results.get(1));
        assertFalse(AccountStub.isMember("arena-user"));
    }

    @Test
    public void krpcDeletionGoesThroughTheMembershipPageAndChecksTheUserAfterwards() throws Exception {
        NXToySession session = signIn("krpc-user", NXToyLoginType.LoginTypeNXCom, false);
        NXPKrpcAccount account = new NXPKrpcAccount(activity, NXToyLocaleManager.getInstance(activity), NXToyAuthManager.getInstance(), session);
        account.delete(activity, results::add);
        AlertDialog alert = confirmNextAlert(null, account, "krpc-user");
        closeNextPage(url -> { });
        waitFor(() -> results.size() == 1);
        // Closing the membership page without withdrawing reports UnregisterNexonAccountFailed.
        assertEquals(AuthErrorCode.UnregisterNexonAccountFailed.value, results.get(0).errorCode);

        // A failed status check (here the member's token changed meanwhile) is no deletion.
        account.delete(activity, results::add);
        alert = confirmNextAlert(alert, account, "krpc-user");
        closeNextPage(url -> AccountStub.addMember("krpc-user", "changed", List.of(), List.of(), false));
        waitFor(() -> results.size() == 2);
        assertEquals(401, results.get(1).errorCode);

        // Re-seeding restores the original token after the previous round changed it.
        signIn("krpc-user", NXToyLoginType.LoginTypeNXCom, false);
        account.delete(activity, results::add);
        confirmNextAlert(alert, account, "krpc-user");
        // The user withdraws on the page (its token names the member), then closes it.
        closeNextPage(url -> assertTrue(AccountStub.withdrawMembership(Uri.parse(url).getQueryParameter("token"))));
        waitFor(() -> results.size() == 3);
        assertNull(results.get(2));
    }

    @Test
    public void krpcDeletionWhereItIsNotSupportedOnlyTellsSo() throws Exception {
        TestApplication.setServiceSwitch("canDeleteKRPCAccount", false);
        NXToySession session = signIn("krpc-kept", NXToyLoginType.LoginTypeNXCom, false);
        new NXPKrpcAccount(activity, NXToyLocaleManager.getInstance(activity), NXToyAuthManager.getInstance(), session).delete(activity, results::add);
        // With canDeleteKRPCAccount off, a single alert shows and is confirmed unchecked, and the
        // member is kept.
        confirmNextAlert(null, null, null);
        assertEquals(AuthErrorCode.NexonAccountWithdrawalNotSupported.value, results.get(0).errorCode);
        assertTrue(AccountStub.isMember("krpc-kept"));
    }

    @Test
    public void aGuestIsRefusedBeforeAnyRequest() {
        NXToySession guest = new NXToySession("guest", "guest-token", NXToyLoginType.LoginTypeGuest.getValue(), null, 0);
        NXToySessionManager.getInstance().setSession(guest);
        new NXPArenaAccount(NXToyLocaleManager.getInstance(activity), NXToyAuthManager.getInstance(), guest).delete(activity, results::add);
        new NXPKrpcAccount(activity, NXToyLocaleManager.getInstance(activity), NXToyAuthManager.getInstance(), guest).delete(activity, results::add);
        // Both calls answer at once, with no waiting, with the guest error, and no alert is ever
        // shown.
        assertEquals(2, results.size());
        for (NXPAuthError error : results) {
            assertEquals(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, error.errorCode);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
