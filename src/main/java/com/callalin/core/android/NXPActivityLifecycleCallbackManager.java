/*
 * Acts as a single dispatcher for activity lifecycle events. NXPApplicationLifeCycleManager.start
 * registers it with the application once, and SDK modules add or remove their own callbacks here
 * instead of registering with the application. Each event goes to every added callback, in the
 * order they were added.
 */
package com.callalin.core.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Registered with the application at start; hands each activity event to the added callbacks. */
public class NXPActivityLifecycleCallbackManager implements Application.ActivityLifecycleCallbacks {
    /**
     * The copy-on-write list lets a callback add or remove callbacks during a dispatch; the
     * running loop keeps the snapshot it began with. The same callback added twice is called twice
     * per event, and one remove deletes only its first entry.
     */
    private final List<Application.ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();

    public static NXPActivityLifecycleCallbackManager getInstance() {
        // The holder class makes the single instance on first use, and class loading makes that
        // thread-safe.
        return Holder.INSTANCE;
    }

    public void addActivityLifecycleCallbacks(@NonNull Application.ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    public void removeActivityLifecycleCallbacks(@NonNull Application.ActivityLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Each dispatch method walks the list the same way; an exception from one callback stops
        // the callbacks after it.
        for (Application.ActivityLifecycleCallbacks callback : callbacks) callback.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) callback.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) callback.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) callback.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) callback.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) callback.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) callback.onActivityDestroyed(activity);
    }

    private static final class Holder {
        private static final NXPActivityLifecycleCallbackManager INSTANCE = new NXPActivityLifecycleCallbackManager();
    }
}
