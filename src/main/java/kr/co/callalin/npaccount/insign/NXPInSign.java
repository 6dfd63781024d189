package kr.co.callalin.npaccount.insign;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/** The InSign web pages: single sign-on into a page with the user's token, and the simple sign-up page. */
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

    /** The URL the simple sign-up page ends at: with "id" and "password" (base64), or "errorCode" and "errorText". */
    public static final String SIMPLE_SIGN_UP_SCHEME = "npsimplesignup://result";

    public interface SimpleSignUpCallback {
        /** The new account's id and password, base64-encoded. */
        void onSuccess(@NonNull String id, @NonNull String password);

        void onFailure(int errorCode, String error);
    }

    /**
     * The simple sign-up page in a web dialog. It closes at the page's result, which goes to callback;
     * a success without both credentials fails with InvalidSignUpCredentials. Closed by the user, it reports nothing.
     */
    public void showSimpleSignUpPage(@NonNull Activity activity, @NonNull SimpleSignUpCallback callback) {
        NXPWebInfo webInfo = new NXPWebInfo(
                NXPApplicationConfigManager.getInstance().getServerURL(ServerType.InSign) + "/signup/simple");
        webInfo.setFullScreen(true);
        NXPWebDialog dialog = NXPWebDialog.newInstance(activity, webInfo);
        webInfo.addSchemeAction(SIMPLE_SIGN_UP_SCHEME, (scheme, queryString) -> {
            dialog.dismiss();
            Uri result = Uri.parse(scheme + "?" + queryString);
            String errorCode = result.getQueryParameter("errorCode");
            String id = result.getQueryParameter("id");
            String password = result.getQueryParameter("password");
            if (errorCode != null) {
                callback.onFailure(Integer.parseInt(errorCode), result.getQueryParameter("errorText"));
            } else if (NXStringUtil.isNullOrEmpty(id) || NXStringUtil.isNullOrEmpty(password)) {
                callback.onFailure(AuthErrorCode.InvalidSignUpCredentials.value, "invalid sign-up credentials");
            } else {
                callback.onSuccess(id, password);
            }
        });
        dialog.showDialog(activity, "NXPSimpleSignUpDialog");
    }
}
