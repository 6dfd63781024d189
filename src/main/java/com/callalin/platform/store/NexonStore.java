package com.callalin.platform.store;

import com.callalin.core.android.NXPApplicationManager;

/**
 * The store's view of the host app.
 */
public class NexonStore {
    /** The host app's package name, as subscriptions are keyed by it. */
    public static String getPackageName() {
        return NXPApplicationManager.getInstance().getApplicationContext().getPackageName();
    }
}
