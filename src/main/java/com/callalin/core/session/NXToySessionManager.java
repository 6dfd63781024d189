/*
 * Keeps one process-wide session and passes its changes on: setSession and updateSession both
 * store the new session first and then call each registered observer in turn, onChange for a
 * replacement or a logout and onUpdate for refreshed values. Observers sit in a copy-on-write
 * list, so an observer added during a notification does not disturb the loop in progress.
 */
package com.callalin.core.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the current session and tells its observers when it is set or updated. */
public class NXToySessionManager {
    private final CopyOnWriteArrayList<NXPToySessionObserver> observers = new CopyOnWriteArrayList<>();
    private NXToySession session;

    public static NXToySessionManager getInstance() {
        return Holder.INSTANCE;
    }

    public void addToySessionObserver(@NonNull NXPToySessionObserver observer) {
        // addIfAbsent keeps one registration per observer, so no observer is told twice about one
        // change.
        observers.addIfAbsent(observer);
    }

    @Nullable
    public NXToySession getSession() {
        return session;
    }

    /** The session, while it holds a token. */
    @Nullable
    public NXToySession getValidSession() {
        return session != null && NXStringUtil.isNotEmpty(session.getNptoken()) ? session : null;
    }

    public void setSession(@Nullable NXToySession session) {
        this.session = session;
        for (NXPToySessionObserver observer : observers) observer.onChange(session);
    }

    public void updateSession(@NonNull NXToySession session) {
        this.session = session;
        for (NXPToySessionObserver observer : observers) observer.onUpdate(session);
    }

    /**
     * The instance is created on the first getInstance call, when this holder class is
     * initialized.
     */
    private static final class Holder {
        private static final NXToySessionManager INSTANCE = new NXToySessionManager();
    }
}
