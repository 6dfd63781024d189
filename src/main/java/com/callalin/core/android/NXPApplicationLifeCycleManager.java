package com.callalin.core.android;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.toylog.ToyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's start. The host's Application.onCreate calls start once; the modules register their
 * callbacks from their static blocks, which start runs by loading them.
 */
public class NXPApplicationLifeCycleManager {

    public interface ApplicationLifecycleCallbacks {
        void onCreate(@NonNull Application application);
    }

    /** Module classes whose static blocks register application callbacks. */
    private static final String[] MODULE_CLASSES = {
            "kr.co.callalin.npaccount.stats.NXLog",
            "kr.co.callalin.npaccount.eventkeys.NXPEventKeys",
            "kr.co.callalin.npaccount.security.NXPNgsm",
    };

    private final List<ApplicationLifecycleCallbacks> callbacks = new ArrayList<>();
    private Application application;

    public static NXPApplicationLifeCycleManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void addApplicationLifecycleCallbacks(@NonNull ApplicationLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    public void start(@NonNull Application application) {
        // Once per application: a host calls it once; a test host brings a new application.
        if (this.application == application) return;
        this.application = application;
        NXPApplicationManager.getInstance().setApplication(application);
        NXPApplicationConfigManager.getInstance().load(application);
        NXToyCommonPreferenceController.getInstance().init(application);
        application.registerActivityLifecycleCallbacks(NXPActivityLifecycleCallbackManager.getInstance());
        // The manifest's startup provider runs ProcessLifecycleInitializer, as in a merged manifest;
        // it is run here for hosts that did not create it (a component runs once per process).
        new InitializationProvider().attachInfo(application, null);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(NXPProcessLifecycleCallbackManager.getInstance());
        for (String name : MODULE_CLASSES) {
            try {
                Class.forName(name, true, getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                ToyLog.d("module not found: " + name);
            }
        }
        List<ApplicationLifecycleCallbacks> copy;
        synchronized (this) {
            copy = new ArrayList<>(callbacks);
        }
        for (ApplicationLifecycleCallbacks callback : copy) {
            callback.onCreate(application);
        }
    }

    private static final class Holder {
        private static final NXPApplicationLifeCycleManager INSTANCE = new NXPApplicationLifeCycleManager();
    }
}
