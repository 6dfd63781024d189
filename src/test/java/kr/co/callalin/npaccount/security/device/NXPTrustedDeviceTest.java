package kr.co.callalin.npaccount.security.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.webkit.WebView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.MainLooper;
import com.callalin.npaccount.R;
import com.callalin.stubs.server.PlatformServer;
import com.callalin.stubs.server.TrustedDeviceStub;

import kr.co.callalin.npaccount.security.device.internal.TrustedDeviceError;
import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceSettingsResult;
import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceStatusResult;
import kr.co.callalin.npaccount.security.device.result.model.NXPTrustedDeviceStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NXPTrustedDeviceTest {
    /**
     * One shared NXPTrustedDevice serves all tests, so any cached status it keeps is carried from
     * one test to the next.
     */
    private final NXPTrustedDevice trustedDevice = NXPTrustedDevice.getInstance();
    private final List<NXToyResult> results = new ArrayList<>();
    private Activity activity;
    private String myUUID;

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        TrustedDeviceStub.clear();
        NXToySessionManager.getInstance().setSession(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This device's UUID, which the tests register with the stub as this device's key.
        myUUID = NXToyCommonPreferenceController.getInstance().getUUID();
    }

    @Test
    public void requestStatusRefusesWithoutAccountAndAsksTheServerOtherwise() {
        trustedDevice.requestStatus(results::add);
        signIn("t1", NXToyLoginType.LoginTypeGuest);
        trustedDevice.requestStatus(results::add);
        // Both refusals come without a wait, so they are decided before any server call.
        assertEquals(TrustedDeviceError.NEED_TO_LOGIN.code, results.get(0).errorCode);
        assertEquals(TrustedDeviceError.GUEST_UNSUPPORTED.code, results.get(1).errorCode);
        assertEquals(NXPTrustedDeviceStatus.UNKNOWN, status(1));

        signIn("t1", NXToyLoginType.LoginTypeNXArena);
        TrustedDeviceStub.registerDevice("1001", myUUID);
        trustedDevice.requestStatus(this::add);
        await(3);
        assertEquals(0, results.get(2).errorCode);
        assertEquals(NXPTrustedDeviceStatus.REGISTERED, status(2));

        // A session whose first field is null, unlike the "1001" that signIn uses, makes the
        // server answer 401, and the status is then UNKNOWN.
        NXToySessionManager.getInstance().setSession(new NXToySession(null, "t1", 3, null, 0));
        trustedDevice.requestStatus(this::add);
        await(4);
        assertEquals(401, results.get(3).errorCode);
        assertEquals(NXPTrustedDeviceStatus.UNKNOWN, status(3));
    }

    @Test
    public void settingsRefuseByAlertOrOpenThePageWhoseSchemesSetTheResult() {
        trustedDevice.showSettings(activity, this::add);
        clickAlert();
        assertEquals(TrustedDeviceError.NEED_TO_LOGIN.code, results.get(0).errorCode);

        signIn("t1", NXToyLoginType.LoginTypeNXArena);
        TrustedDeviceStub.setDeviceLimit(0);
        // Kept so that the wait on the next lines can tell the new alert, which comes after a
        // server answer, from the one already clicked.
        Object refused = ShadowAlertDialog.getLatestDialog();
        trustedDevice.showSettings(activity, this::add);
        MainLooper.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != refused);
        clickAlert();
        assertEquals(TrustedDeviceError.CAN_NOT_REGISTER_ANYMORE.code, results.get(1).errorCode);
        assertEquals(NXPTrustedDeviceStatus.CAN_NOT_REGISTER_ANYMORE, status(1));

        signIn("t2", NXToyLoginType.LoginTypeNXArena);
        TrustedDeviceStub.setDeviceLimit(3);
        WebView page = openSettingsPage();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("registration"));
        // A second call while a page is open must not reach its listener; fail would end the test
        // if it did.
        trustedDevice.showSettings(activity, ignored -> fail("a call while one is pending is ignored"));
        openScheme(page, "safetydevice://registration");
        // Deleting another device's key while two remain leaves this device registered, and the
        // close that follows gives the one result, REGISTERED.
        openScheme(page, "safetydevice://delete?remain=2&key=another-device");
        openScheme(page, "safetydevice://close");
        assertEquals(3, results.size());
        assertEquals(0, results.get(2).errorCode);
        assertEquals(NXPTrustedDeviceStatus.REGISTERED, status(2));

        page = openSettingsPage();
        openScheme(page, "safetydevice://delete?remain=0&key=" + myUUID);
        openScheme(page, "safetydevice://close");
        assertEquals(NXPTrustedDeviceStatus.NOT_REGISTERED_ANY_DEVICE, status(3));

        // A listener that opens the page again gets a page that its close scheme closes.
        trustedDevice.showSettings(activity, result -> trustedDevice.showSettings(activity, this::add));
        MainLooper.waitUntil(() -> lastPage() != null);
        WebView first = lastPage();
        closePage(first);
        MainLooper.waitUntil(() -> lastPage() != null && lastPage() != first);
        closePage(lastPage());
        // The outer listener records nothing, so the count goes from 4 to 5 only through the page
        // it opened.
        assertEquals(5, results.size());
    }

    @Test
    public void cachedStatusFollowsTheSessionAndSurvivesAnUnknownValue() {
        signIn("t1", NXToyLoginType.LoginTypeNXArena);
        // This first page, opened before the device is known to the server, leaves a status that
        // the next open reuses, so it still shows registration.
        closePage(openSettingsPage());
        TrustedDeviceStub.registerDevice("1001", myUUID);
        assertTrue(shadowOf(openSettingsPage()).getLastLoadedUrl().contains("registration"));
        closePage(lastPage());

        // Changing the session's token brings a fresh query, which now finds the device and opens
        // the device list.
        NXToySessionManager.getInstance().updateSession(new NXToySession("1001", "t2", NXToyLoginType.LoginTypeNXArena.getValue(), "umk", 7L));
        WebView page = openSettingsPage();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("devices%3Fserviceid"));
        closePage(page);

        // An unknown status value gives INTERNAL_ERROR at index 3, yet the next page still reports
        // the REGISTERED it held before.
        TrustedDeviceStub.answerStatus(99);
        trustedDevice.requestStatus(this::add);
        await(4);
        assertEquals(TrustedDeviceError.INTERNAL_ERROR.code, results.get(3).errorCode);
        closePage(openSettingsPage());
        assertEquals(NXPTrustedDeviceStatus.REGISTERED, status(4));

        NXToySessionManager.getInstance().setSession(null);
        TrustedDeviceStub.answerStatus(null);
        TrustedDeviceStub.clear();
        signIn("t2", NXToyLoginType.LoginTypeNXArena);
        // With the session cleared and the stub emptied, signing in again shows registration, not
        // the earlier REGISTERED.
        assertTrue(shadowOf(openSettingsPage()).getLastLoadedUrl().contains("registration"));
        closePage(lastPage());
    }

    private void add(NXToyResult result) {
        results.add(result);
    }

    private static void signIn(String npToken, NXToyLoginType type) {
        NXToySessionManager.getInstance().setSession(new NXToySession("1001", npToken, type.getValue(), "umk", 7L));
    }

    /**
     * Status queries and settings pages answer with different result types, so the cast follows
     * the instance.
     */
    private NXPTrustedDeviceStatus status(int index) {
        NXToyResult result = results.get(index);
        return result instanceof NXPTrustedDeviceStatusResult
                ? ((NXPTrustedDeviceStatusResult) result).result.status
                : ((NXPTrustedDeviceSettingsResult) result).result.status;
    }

    private void await(int count) {
        MainLooper.waitUntil(() -> results.size() >= count);
    }

    private WebView lastPage() {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NXPWebDialog");
        // Null both when no dialog has that tag and when its dialog is not yet built.
        return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().findViewById(R.id.nxp_web_view);
    }

    private WebView openSettingsPage() {
        trustedDevice.showSettings(activity, this::add);
        MainLooper.waitUntil(() -> lastPage() != null);
        return lastPage();
    }

    private void openScheme(WebView page, String url) {
        // True means the client took the link itself instead of loading it, which is how the
        // page's scheme actions run.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        MainLooper.idle();
    }

    private void closePage(WebView page) {
        openScheme(page, "safetydevice://close");
    }

    private void clickAlert() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainLooper.idle();
    }
}
