/*
 * Maps ProcessLifecycleOwner events onto NXPProcessLifecycleObserver. start adds this single
 * instance as an observer, and each ON_START and ON_STOP is passed to the added observers in the
 * order they were added.
 */
package com.callalin.core.android;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.CopyOnWriteArrayList;

/** Observes ProcessLifecycleOwner: ON_START reaches the observers as onResume, ON_STOP as onPause. */
public class NXPProcessLifecycleCallbackManager implements LifecycleEventObserver {
    private final CopyOnWriteArrayList<NXPProcessLifecycleObserver> observers = new CopyOnWriteArrayList<>();

    public static NXPProcessLifecycleCallbackManager getInstance() {
        return Holder.INSTANCE;
    }

    public void addProcessLifecycleObserver(@NonNull NXPProcessLifecycleObserver observer) {
        // addIfAbsent drops duplicates, so an observer added twice is still called once per event;
        // this class has no way to remove an observer.
        observers.addIfAbsent(observer);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Other events such as ON_CREATE, ON_RESUME and ON_PAUSE are ignored.
        if (event == Lifecycle.Event.ON_START) {
            for (NXPProcessLifecycleObserver observer : observers) observer.onResume();
        } else if (event == Lifecycle.Event.ON_STOP) {
            for (NXPProcessLifecycleObserver observer : observers) observer.onPause();
        }
    }

    private static final class Holder {
        private static final NXPProcessLifecycleCallbackManager INSTANCE = new NXPProcessLifecycleCallbackManager();
    }
}
