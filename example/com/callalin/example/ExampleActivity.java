/*
 * Gives a game screen three actions, each passed to an SDK call: opening the Arena login dialog
 * with the caller's listener, asking the store for the example's one product, and tracking a
 * LevelUp event with a level of 10.
 */
package com.callalin.example;

import android.app.Activity;

import com.callalin.platform.store.billing.Billing;

import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.ui.NXPArenaLoginDialog;
import kr.co.callalin.npaccount.eventkeys.NXPEventKeys;

/** A game's screen: its buttons would call these. */
public class ExampleActivity extends Activity {

    public void openArenaLogin(NPAuthListener listener) {
        NXPArenaLoginDialog dialog = NXPArenaLoginDialog.newInstance(this, "");
        dialog.setResultListener(listener);
        // ExampleRun looks the dialog fragment up by this tag once the main looper has run.
        dialog.showDialog(this, "arenaLogin");
    }

    public void requestProducts(Billing.RequestProductsCallback callback) {
        Billing.requestProducts(List.of(ExampleApplication.PRODUCT_ID), callback);
    }

    public void trackLevelUp() {
        // "LevelUp" is the event-key title that ExampleApplication registers, so this name is what
        // links the event to its "level_up" log keys.
        NXPEventKeys.trackingEvent("LevelUp", Map.of("level", 10));
    }
}
