package kr.co.callalin.android.sns.nxcom;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.android.NXPApplicationConfigManager;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/** The NXCom (Korean PC) membership provider. */
public class NPNexonCom implements NPAuthPlugin {
    private static final String MEMBERSHIP_WITHDRAWAL_PATH = "/membership/withdrawal";

    /**
     * Opens the membership withdrawal page (on the InSign server) for the member of encryptToken;
     * closeListener hears when the page is closed, whatever the user did there.
     */
    public void unregisterNexonMembership(@NonNull Activity activity, @NonNull String encryptToken, @NonNull String accessCode,
                                          @NonNull NXPWebDialog.CloseListener closeListener) {
        String url = Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(ServerType.InSign) + MEMBERSHIP_WITHDRAWAL_PATH)
                .buildUpon()
                .appendQueryParameter("token", encryptToken)
                .appendQueryParameter("accessCode", accessCode)
                .build()
                .toString();
        NXPWebInfo info = new NXPWebInfo(url);
        info.setFullScreen(true);
        NXPWebDialog dialog = NXPWebDialog.newInstance(activity, info);
        dialog.setCloseListener(closeListener);
        dialog.showDialog(activity, "NXPWebDialog");
    }
}
