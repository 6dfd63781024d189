package com.callalin.npaccount;

import android.app.Application;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.stubs.server.PlatformServer;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

/** The host app's part: starts the platform server stand-in, then the SDK, from onCreate. */
public class TestApplication extends Application {
    /** Applications a module callback registered before the start was called with. */
    public static final List<Application> created = new ArrayList<>();

    static {
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(created::add);
    }

    /** Turns a service switch of the loaded settings; the next application's start reads them anew. */
    public static void setServiceSwitch(String name, boolean value) throws Exception {
        Field config = NXPApplicationConfigManager.class.getDeclaredField("config");
        config.setAccessible(true);
        ((JSONObject) config.get(NXPApplicationConfigManager.getInstance())).getJSONObject("services").put(name, value);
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
