/*
 * Checks NXPWebDialog and NXPAlertDialog on a Robolectric activity. The web dialog test gives
 * NXPWebInfo a scheme action and a close listener, shows the dialog, and calls the WebView's
 * client by hand with an ordinary link and with a link of that scheme. A scheme link runs its
 * action instead of loading, and the dismiss the action makes reaches the close listener. The
 * alert test clicks both buttons and checks that each click reaches its listener with the platform
 * button ID.
 */
package kr.co.callalin.toy.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SharedDialogsTest {
    private static final String PAGE = "http://127.0.0.1:18765/page";

    @Test
    public void webDialogRunsSchemeActionInsteadOfLoadingAndReportsClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> actions = new ArrayList<>();
        List<NXToyResult> closes = new ArrayList<>();
        NXPWebInfo info = new NXPWebInfo(PAGE);
        info.setFullScreen(true);
        // A one-slot array lets the scheme action, made before the dialog exists, reach the dialog
        // later on.
        NXPWebDialog[] shown = new NXPWebDialog[1];
        info.addSchemeAction("safetydevice://close", (scheme, query) -> {
            actions.add(scheme + " " + query);
            shown[0].dismiss();
        });
        shown[0] = NXPWebDialog.newInstance(activity, info);
        shown[0].setCloseListener(closes::add);
        shown[0].showDialog(activity, "NXPWebDialog");
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = shown[0].getDialog().findViewById(R.id.nxp_web_view);
        ShadowWebView page = shadowOf(webView);
        WebViewClient client = page.getWebViewClient();
        assertEquals(PAGE, page.getLastLoadedUrl());
        // A plain link is not taken over, so the WebView loads it as usual.
        assertFalse(client.shouldOverrideUrlLoading(webView, PAGE + "/next"));
        assertTrue(closes.isEmpty());

        assertTrue(client.shouldOverrideUrlLoading(webView, "safetydevice://close?remain=1&key=k"));
        shadowOf(Looper.getMainLooper()).idle();
        // The action gets the scheme and the query apart, split at "?".
        assertEquals(List.of("safetydevice://close remain=1&key=k"), actions);
        // The scheme link loaded nothing, so the last loaded URL is still the first page.
        assertEquals(PAGE, page.getLastLoadedUrl());
        assertEquals(1, closes.size());
        // Dismissing the dialog inside the action brings one close result, with error code 0.
        assertEquals(0, closes.get(0).errorCode);
    }

    @Test
    public void alertButtonsReachTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        new NXPAlertDialog.Builder(activity)
                .setTitle("title")
                .setMessage("message")
                .setPositiveButton("ok", v -> clicks.add("ok " + v.getId()))
                .setNegativeButton("cancel", v -> clicks.add("cancel " + v.getId()))
                .create()
                .show();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive click closes the alert; the negative click after that still reaches its
        // listener.
        assertFalse(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listeners get the platform's button views, button1 for positive and button2 for
        // negative.
        assertEquals(List.of("ok " + android.R.id.button1, "cancel " + android.R.id.button2), clicks);
    }
}
