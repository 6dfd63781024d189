/*
 * Writes the analytics' own messages to logcat under one tag, at info, warning or error level.
 */
package com.callalin.nexonanalyticssdk.util;

import android.util.Log;

/** The analytics' own log, over android.util.Log. */
public class NxLogcat {
    private static final String TAG = "NxLog";

    public static void i(String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
