package kr.co.callalin.toy.android.ui.util;

import android.webkit.CookieManager;

import androidx.annotation.NonNull;

/** The web views' cookies. */
public class NXPCookieUtil {

    /** Removes the session cookies, then runs onRemoved (on the calling looper thread). */
    public static void removeSessionCookies(@NonNull Runnable onRemoved) {
        CookieManager.getInstance().removeSessionCookies(removed -> onRemoved.run());
    }
}
