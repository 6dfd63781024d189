package kr.co.callalin.android.sns.nxarena.util;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/** The Arena dialogs' toasts, alerts and web pages. */
public class NXPArenaUtil {

    public static void showToastMessage(@NonNull Activity activity, String message) {
        NXToastUtil.show(activity, message, Toast.LENGTH_SHORT);
    }

    /** An alert of errorText followed by the code, as "text (code)", with a confirm button. */
    public static void showErrorAlert(@NonNull Activity activity, String errorText, int errorCode) {
        new NXPAlertDialog.Builder(activity)
                .setMessage(errorText + " (" + errorCode + ")")
                .setPositiveButton(NXToyLocaleManager.getInstance(activity).getString(R.string.confirm), null)
                .show();
    }

    /** The page at url in a full-screen web dialog. */
    public static void showWeb(@NonNull Activity activity, @NonNull String url) {
        NXPWebInfo webInfo = new NXPWebInfo(url);
        webInfo.setFullScreen(true);
        NXPWebDialog.newInstance(activity, webInfo).showDialog(activity, "NXPArenaWebDialog");
    }

    /** The Arena sign-up web page, on the API server. */
    public static String getSignUpURL() {
        return NXPApplicationConfigManager.getInstance().getServerURL(ServerType.API) + "/arena/signup";
    }
}
