package com.callalin.npaccount;

import android.app.Application;

import com.callalin.core.android.NXPApplicationLifeCycleManager;

import java.util.ArrayList;
import java.util.List;

/** The host app's part: starts the SDK once from onCreate. */
public class TestApplication extends Application {
    /** Applications a module callback registered before the start was called with. */
    public static final List<Application> created = new ArrayList<>();

    static {
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(created::add);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NXPApplicationLifeCycleManager.getInstance().start(this);
    }
}
