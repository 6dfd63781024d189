package com.callalin.core.toylog;

import android.util.Log;

import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;

/** The SDK's log, over android.util.Log. */
public class ToyLog {
    private static final String TAG = "ToyLog";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /** Detailed debug log. */
    public static void dd(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /** Info log of a message with one named value. */
    public static void i(String message, String key, Object value) {
        i(message + " " + key + ":" + value);
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /** Integration test log: marks that a module took part, with its code. */
    public static void it(NXToyIntegrationTestCode code, String message) {
        Log.i(TAG, "[IT:" + code + "] " + message);
    }
}
