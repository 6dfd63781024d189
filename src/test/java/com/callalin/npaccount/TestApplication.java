package com.callalin.npaccount;

import android.app.Application;

import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.stubs.server.PlatformServer;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

/** The host app's part: starts the platform server stand-in, then the SDK, from onCreate. */
public class TestApplication extends Application {
    /** Applications a module callback registered before the start was called with. */
    public static final List<Application> created = new ArrayList<>();

    static {
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(created::add);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            PlatformServer.start(this);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        NXPApplicationLifeCycleManager.getInstance().start(this);
    }
}
