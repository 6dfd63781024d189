/*
 * Starts the application lifecycle manager with the Robolectric application and checks three
 * things: the module callback fired once for it, it became the app context, and the config's
 * service id was loaded. It then checks that activity events reach an adapter only while the
 * adapter is registered.
 */
package com.callalin.core.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.callalin.npaccount.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NXPApplicationLifeCycleManagerTest {

    @Test
    public void startCallsRegisteredCallbacksOnceAndFeedsActivityCallbacks() {
        Application application = RuntimeEnvironment.getApplication();
        NXPApplicationLifeCycleManager.getInstance().start(application);
        // created is static and gathers every application the callback has seen in this JVM, so
        // only this test's application is kept. One entry means the callback ran once for it, even
        // though start may have been called more than once.
        List<Application> mine = new ArrayList<>(TestApplication.created);
        mine.removeIf(app -> app != application);
        assertEquals(1, mine.size());
        assertSame(application, NXPApplicationManager.getInstance().getApplicationContext());
        assertEquals("1001", NXPApplicationConfigManager.getInstance().getServiceId());

        List<String> events = new ArrayList<>();
        NXPActivityLifecycleCallbackAdapter adapter = new NXPActivityLifecycleCallbackAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                events.add("created");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                events.add("resumed");
            }
        };
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(adapter);
        Robolectric.buildActivity(Activity.class).create().start().resume();
        NXPActivityLifecycleCallbackManager.getInstance().removeActivityLifecycleCallbacks(adapter);
        // Created after removal: a third event here would mean the adapter was still being called.
        Robolectric.buildActivity(Activity.class).create();
        assertEquals(List.of("created", "resumed"), events);
    }
}
