package kr.co.callalin.npaccount.insign;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.android.NXPApplicationConfigManager;

/** The InSign web pages: single sign-on into a page with the user's token. */
public class NXPInSign {

    /** The InSign SSO page that signs in with npToken, then opens url. */
    public static String createInSignSSOUrlString(@NonNull String npToken, @NonNull String url) {
        return Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(ServerType.InSign) + "/sso")
                .buildUpon()
                .appendQueryParameter("npToken", npToken)
                .appendQueryParameter("redirect", url)
                .build()
                .toString();
    }
}
