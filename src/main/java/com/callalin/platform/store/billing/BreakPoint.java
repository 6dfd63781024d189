package com.callalin.platform.store.billing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @hide
 * Stops an order before a named state. A state with no break point set, or one Order marks as
 * skipped, is released at once with no error.
 */
class BreakPoint {
    interface BreakPointHandler {
        void onReleased(Error error);
    }

    private static final Map<String, Error> breakPoints = new ConcurrentHashMap<>();

    /** Sets a break point, hit once, that releases the state named so with error. */
    static void set(String stateName, Error error) {
        breakPoints.put(stateName, error);
    }

    static void checkContinue(String stateName, boolean skip, BreakPointHandler handler) {
        Error error = skip ? null : breakPoints.remove(stateName);
        handler.onReleased(error);
    }
}
