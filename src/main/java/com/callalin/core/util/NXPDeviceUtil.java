package com.callalin.core.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPDeviceListener;

public class NXPDeviceUtil {
    /** The lookup's failure code when no App Set ID service is on the device. */
    public static final int APP_SET_ID_UNAVAILABLE = 1;

    /**
     * Looks up the App Set ID. The ID comes from Google Play services, which this library does not
     * carry, so the lookup fails as it does on a device without Play services.
     */
    public static void processGetAppSetId(@NonNull Context context, @NonNull NXPDeviceListener listener) {
        listener.onFailureGetAppSetId(APP_SET_ID_UNAVAILABLE, "Google Play services is not available");
    }
}
