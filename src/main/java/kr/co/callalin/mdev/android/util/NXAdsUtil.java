package kr.co.callalin.mdev.android.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.callalin.core.preference.NXToyCommonPreferenceController;

public class NXAdsUtil {

    public interface AdvertisingIdListener {
        void onResult(@Nullable String advertisingId);
    }

    /**
     * Refreshes the cached advertising id, then gives the listener, if any, the cached id. The id
     * comes from Google Play services, which this library does not carry: the lookup fails as on a
     * device without Play services, and the cached id stays as it was.
     */
    public static void getAdvertisingIdAfterCaching(Context context, @Nullable AdvertisingIdListener listener) {
        if (listener != null) {
            listener.onResult(NXToyCommonPreferenceController.getInstance().getAdvertisingId());
        }
    }
}
