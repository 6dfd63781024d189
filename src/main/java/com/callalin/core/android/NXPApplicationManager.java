/*
 * Holds the host's Application, which start sets, so other SDK code can reach a Context.
 */
package com.callalin.core.android;

import android.app.Application;
import android.content.Context;

/** Keeps the host's application. */
public class NXPApplicationManager {
    private Application application;

    public static NXPApplicationManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Package-private: only code in this package can set it, and
     * NXPApplicationLifeCycleManager.start does.
     */
    void setApplication(Application application) {
        this.application = application;
    }

    public Context getApplicationContext() {
        // Null until start has run.
        return application == null ? null : application.getApplicationContext();
    }

    private static final class Holder {
        private static final NXPApplicationManager INSTANCE = new NXPApplicationManager();
    }
}
