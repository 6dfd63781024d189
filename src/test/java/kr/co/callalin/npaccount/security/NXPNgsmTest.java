/*
 * Checks how NXPNgsm hands its calls to the Ngsm module and to its callers. Ngsm is one shared
 * object that records each call it gets, in order, as text such as "init:7", and takeCalls returns
 * that record and empties it. Each test clears the record first, drives NXPNgsm directly or
 * through the process lifecycle, and then compares the record with the expected calls. The
 * NPOptions flag decides whether the calls reach Ngsm at all; the callbacks come either way.
 */
package kr.co.callalin.npaccount.security;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.callalin.ngsm.Ngsm;

import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NXPNgsmTest {
    private Activity activity;
    private final List<String> completed = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Turns the module on; the second test turns it off for its own run.
        NPOptionManager.getInstance().setOptions(new NPOptions(true));
        // Ngsm keeps its record across tests, so emptying it here means a test sees only its own
        // calls.
        Ngsm.getInst().takeCalls();
    }

    private void initializeAndRun() {
        NXPNgsm.getInstance().initialize(activity, 7, () -> completed.add("init"));
        NXPNgsm.getInstance().run("https://game.example/check", "a=1", () -> completed.add("run"));
        // Runs any work posted to the main looper, so both callbacks have come before the asserts
        // read completed.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void initializeAndRunGoThroughTheModuleThenCallBack() {
        initializeAndRun();
        assertEquals(List.of("init:7", "run:https://game.example/check?a=1"), Ngsm.getInst().takeCalls());
        assertEquals(List.of("init", "run"), completed);
    }

    @Test
    public void withTheOptionOffOnlyTheCallbackComes() {
        NPOptionManager.getInstance().setOptions(new NPOptions(false));
        initializeAndRun();
        assertEquals(List.of(), Ngsm.getInst().takeCalls());
        assertEquals(List.of("init", "run"), completed);
    }

    @Test
    public void processPauseAndResumeReachTheModuleWhileTheOptionIsOn() {
        // ProcessLifecycleOwner's lifecycle is a LifecycleRegistry, so the test can push process
        // events by hand.
        LifecycleRegistry lifecycle = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // CREATED is a known state from which ON_START is a legal step; any pause that this move
        // reports is dropped by the takeCalls on the next line.
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
        Ngsm.getInst().takeCalls();

        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        NPOptionManager.getInstance().setOptions(new NPOptions(false));
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // Only the first start and stop are recorded, so the option is read at each event rather
        // than once at setup.
        assertEquals(List.of("resume", "pause"), Ngsm.getInst().takeCalls());
    }
}
