/*
 * Returns the application's user-visible label from its ApplicationInfo, as a String.
 */
package com.callalin.core.util;

import android.content.Context;

public class NXApplicationUtil {

    public static String getApplicationName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
