/*
 * Drives ExampleActivity through login, product request and event tracking in turn, and collects
 * each callback's answer as a line of text. The SDK answers on the main looper, so each step idles
 * that looper and polls until its answer arrives. The answers only grow, so each step waits for
 * the running total of answers, not a count of its own.
 */
package com.callalin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.widget.EditText;

import com.callalin.npaccount.R;
import com.callalin.platform.store.billing.Product;
import com.callalin.stubs.server.AnalyticsStub;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the example under Robolectric, its host here: the game's Application starts the SDK, and its
 * Activity opens the Arena login, requests products and tracks an event. Prints what each gave back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {
    /**
     * Filled by the callbacks on the main looper; waitFor reads its size, so steps must add
     * exactly one line each and in this order.
     */
    private final List<String> answers = new ArrayList<>();

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so the fragment manager can
        // show a dialog.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        activity.openArenaLogin((code, text, data) ->
                answers.add("Arena login: " + code + " " + text + ", toyresult " + data.getString("toyresult")));
        // The dialog fragment's transaction is only committed when the looper runs, and
        // findFragmentByTag would return null before that.
        idle();
        DialogFragment login = (DialogFragment) activity.getFragmentManager().findFragmentByTag("arenaLogin");
        ((EditText) login.getDialog().findViewById(R.id.nxp_arena_id)).setText(ExampleApplication.ARENA_ID);
        ((EditText) login.getDialog().findViewById(R.id.nxp_arena_password)).setText(ExampleApplication.ARENA_PASSWORD);
        login.getDialog().findViewById(R.id.nxp_arena_login).performClick();
        // The login callback is the first answer, so the run waits for a total of 1.
        waitFor(1);

        activity.requestProducts((products, error) -> {
            StringBuilder line = new StringBuilder("Products: error " + error);
            for (Product product : products) line.append(", ").append(product.getProductId()).append(" at ").append(product.getPrice());
            answers.add(line.toString());
        });
        // A total of 2, because the login answer is already in the list.
        waitFor(2);

        activity.trackLevelUp();
        // Tracking adds no answer, so the run waits until the analytics stub has received a log
        // containing "level_up".
        waitUntil(() -> AnalyticsStub.received().stream().anyMatch(log -> log.toString().contains("level_up")));
        answers.add("LevelUp to Firebase Analytics: " + FirebaseAnalytics.getInstance(activity).takeLoggedEvents());
        answers.add("LevelUp to the analytics server: " + AnalyticsStub.received().stream()
                .filter(log -> log.toString().contains("level_up")).findFirst().orElse(null));

        answers.forEach(System.out::println);
    }

    private void waitFor(int count) {
        waitUntil(() -> answers.size() >= count);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition up to 1000 times, idling the main looper and sleeping 10 ms each round,
     * about 10 seconds in all. If the condition never holds it returns without error, and the
     * final idle runs anything posted during the last sleep.
     */
    private static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }
}
