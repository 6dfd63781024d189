/*
 * Handles the trusted-device feature for the logged-in account. It asks the server for this
 * device's registration status and shows a full-screen web page where the user registers or
 * manages devices. One cached TrustedDeviceStatus, paired with the session's npToken, is filled by
 * fetchStatus and updated by the web page's scheme callbacks. The session observer drops that
 * cache when the session ends or its token changes. showSettings uses the cache when present,
 * otherwise fetches, then opens the registration page or the device list. Its listener is held
 * until the dialog closes or an error alert is dismissed.
 */
package kr.co.callalin.npaccount.security.device;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.session.NXPToySessionObserver;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXApplicationUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.NXPFinalizer;

import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.insign.NXPInSign;
import kr.co.callalin.npaccount.listener.AsyncEmptyCallback;
import kr.co.callalin.npaccount.listener.NXPTrustedDeviceSettingsListener;
import kr.co.callalin.npaccount.listener.NXPTrustedDeviceStatusListener;
import kr.co.callalin.npaccount.security.device.internal.NXPValidateTrustedDeviceResult;
import kr.co.callalin.npaccount.security.device.internal.TrustedDeviceError;
import kr.co.callalin.npaccount.security.device.internal.TrustedDeviceStatus;
import kr.co.callalin.npaccount.security.device.internal.TrustedDeviceStatusType;
import kr.co.callalin.npaccount.security.device.request.NXPValidateTrustedDeviceRequest;
import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceSettingsResult;
import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceStatusResult;
import kr.co.callalin.npaccount.security.device.result.model.NXPTrustedDeviceStatus;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.util.NXPCookieUtil;

public class NXPTrustedDevice {
    /**
     * Each of these URLs is intercepted by a scheme action set up in
     * showTrustedDeviceSettingsDialog.
     */
    private static final String DIALOG_CLOSE_SCHEME = "safetydevice://close";
    private static final String DEVICE_REGISTRATION_SCHEME = "safetydevice://registration";
    private static final String DEVICE_DELETION_SCHEME = "safetydevice://delete";

    /**
     * Reset hook: clears the cache, the pending listener and the reader, dismisses any open
     * settings dialog, then calls init to reload the reader and register the session observer
     * again. settingListener is cleared before the dismiss, so if dismissing fires the close
     * listener there is no listener to notify.
     */
    private static final NXPFinalizer finalizer = () -> {
        NXPTrustedDevice instance = getInstance();
        instance.deviceStatus = null;
        instance.settingListener = null;
        instance.stringResourceReader = null;
        NPDialogBase dialog = instance.settingsDialog;
        instance.settingsDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
        instance.init();
    };
    private final NXPToySessionObserver sessionObserver = new NXPToySessionObserver() {
        @Override
        public void onChange(@Nullable NXToySession session) {
            clearCacheIfNeeded(session);
        }

        @Override
        public void onUpdate(@NonNull NXToySession newValue) {
            clearCacheIfNeeded(newValue);
        }

        // Drops the cache on logout (null session) or when the session's npToken differs from the
        // one the status was fetched with, so a status fetched under one token is not reused after
        // it changes.
        private void clearCacheIfNeeded(@Nullable NXToySession session) {
            if (deviceStatus == null) return;
            if (session == null) {
                deviceStatus = null;
                return;
            }
            if (!session.getNptoken().equals(deviceStatus.npToken)) {
                deviceStatus = null;
            }
        }
    };

    /**
     * The open settings web dialog, or null; the close scheme reads it to dismiss the page.
     */
    private NXPWebDialog settingsDialog;
    /**
     * Non-null while a showSettings call is pending, and checked at the top of showSettings to
     * ignore overlapping calls.
     */
    @Nullable
    private NXPTrustedDeviceSettingsListener settingListener;
    private NXPStringResourceReader stringResourceReader;
    /**
     * Cached status paired with the npToken it was obtained for; null means unknown and forces a
     * server fetch in showSettings.
     */
    @Nullable
    private TrustedDeviceStatus deviceStatus;

    /**
     * The field is cleared before invoking, so each pending listener fires at most once and a new
     * showSettings can start from inside the callback.
     */
    private void dispatchSettingsResult(@NonNull NXPTrustedDeviceSettingsResult result) {
        NXPTrustedDeviceSettingsListener listener = settingListener;
        settingListener = null;
        if (listener != null) listener.onResult(result);
    }

    // Registered devices open the device list, others open the registration page.
    @NonNull
    private String getTrustedDeviceUrlString(@NonNull Context context, boolean isRegistered) {
        // The device list receives the SHA-256 hex of the UUID, or an empty string if hashing
        // gives null. The registration page receives the raw UUID plus the app name and device
        // model. Both paths start with mobile/devices under the TrustedDevice server URL, and the
        // registration page adds /registration.
        NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
        String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();
        String baseUrl = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.TrustedDevice);
        String mid = pref.getUUID();
        Uri uri;
        if (isRegistered) {
            uri = Uri.parse(baseUrl).buildUpon()
                    .appendPath("mobile")
                    .appendPath("devices")
                    .appendQueryParameter("serviceid", serviceId)
                    .appendQueryParameter("mid", NXStringUtil.getOrEmpty(NXCrypto.sha256HexString(mid)))
                    .build();
        } else {
            uri = Uri.parse(baseUrl).buildUpon()
                    .appendPath("mobile")
                    .appendPath("devices")
                    .appendPath("registration")
                    .appendQueryParameter("serviceid", serviceId)
                    .appendQueryParameter("gamename", NXApplicationUtil.getApplicationName(context))
                    .appendQueryParameter("mid", mid)
                    .appendQueryParameter("model", pref.getDeviceModel())
                    .appendQueryParameter("os", "Android")
                    .build();
        }
        return uri.toString();
    }

    private void handleSettingsClientError(@NonNull Activity activity, @NonNull TrustedDeviceError error) {
        int errorCode = error.code;
        String errorMessage = error.getMessage(stringResourceReader);
        // The result is delivered only after the user dismisses the alert, either with the confirm
        // button or by cancelling.
        showAlertDialog(activity, errorMessage, () -> {
            NXPTrustedDeviceSettingsResult result = new NXPTrustedDeviceSettingsResult(errorCode, errorMessage, errorMessage);
            // Only the can't-register-anymore error maps to a concrete status; the login and guest
            // errors report UNKNOWN.
            NXPTrustedDeviceStatus status = error == TrustedDeviceError.CAN_NOT_REGISTER_ANYMORE ? NXPTrustedDeviceStatus.CAN_NOT_REGISTER_ANYMORE : NXPTrustedDeviceStatus.UNKNOWN;
            result.result.status = status;
            dispatchSettingsResult(result);
        });
    }

    private void handleSettingsServerError(@NonNull Activity activity, int errorCode, @NonNull String errorMessage, @NonNull String errorMessageDetail) {
        // The alert shows the code on its own line after the message, as "message\n(code)", while
        // the result keeps the separate detail text.
        showAlertDialog(activity, errorMessage + "\n(" + errorCode + ")", () -> {
            NXPTrustedDeviceSettingsResult result = new NXPTrustedDeviceSettingsResult(errorCode, errorMessage, errorMessageDetail);
            result.result.status = NXPTrustedDeviceStatus.UNKNOWN;
            dispatchSettingsResult(result);
        });
    }

    /**
     * Called by both the constructor and the finalizer; the observer keeps the cache in step with
     * the session.
     */
    private void init() {
        stringResourceReader = NXToyLocaleManager.getInstance(NXPApplicationManager.getInstance().getApplicationContext());
        NXToySessionManager.getInstance().addToySessionObserver(sessionObserver);
    }

    private void onCloseSettingsDialog() {
        // Closing always reports SUCCESS with the latest cached status, which the scheme actions
        // may have changed while the page was open.
        NXPTrustedDeviceSettingsResult result = new NXPTrustedDeviceSettingsResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
        NXPTrustedDeviceStatus status;
        if (deviceStatus == null) {
            ToyLog.e("deviceStatus unknown. cached status is null.");
            status = NXPTrustedDeviceStatus.UNKNOWN;
        } else {
            // The internal type is mapped to the public status through its value.
            status = NXPTrustedDeviceStatus.valueOf(deviceStatus.type.value);
        }
        result.result.status = status;
        // Cleared before dispatch, so the close scheme can no longer dismiss a dialog that is
        // already closed, and still reaches a page the listener opens again.
        settingsDialog = null;
        dispatchSettingsResult(result);
    }

    private void showAlertDialog(@NonNull Activity activity, @NonNull String message, @NonNull AsyncEmptyCallback callback) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
        String confirmString = localeManager.getString(R.string.confirm);
        new NXPAlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(confirmString, v -> callback.onComplete())
                .setOnCancelListener(dialog -> callback.onComplete())
                .show();
    }

    private void showTrustedDeviceSettingsDialog(@NonNull Activity activity, final boolean isRegistered, @NonNull String npToken) {
        // The target page URL from getTrustedDeviceUrlString is passed together with the npToken
        // to build an InSign SSO URL, and that SSO URL is what the dialog loads.
        String inSignSSOUrl = NXPInSign.createInSignSSOUrlString(npToken, getTrustedDeviceUrlString(activity, isRegistered));
        ToyLog.dd("inSignSSOUrl:" + inSignSSOUrl);
        NXPWebInfo webInfo = new NXPWebInfo(inSignSSOUrl);
        webInfo.setFullScreen(true);
        webInfo.addSchemeAction(DEVICE_REGISTRATION_SCHEME, (scheme, queryString) -> {
            ToyLog.dd("completed to device registration.");
            updateDeviceStatusType(TrustedDeviceStatusType.REGISTERED);
        });
        webInfo.addSchemeAction(DEVICE_DELETION_SCHEME, (scheme, queryString) -> {
            // The page reports the remaining count and the deleted device's key, and only a
            // deletion of this device's UUID changes the cache. For example, remain=2 records
            // NOT_REGISTERED_DEVICE and remain=0 records NOT_REGISTERED_ANY_DEVICE. If either
            // value is missing or empty, the action only logs.
            ToyLog.dd("completed to device deletion. queryString:" + queryString);
            Map<String, String> queries = NXStringUtil.parseQueryString(queryString);
            String remainCountString = queries.get("remain");
            String uuid = queries.get("key");
            if (NXStringUtil.isNullOrEmpty(remainCountString) || NXStringUtil.isNullOrEmpty(uuid)) {
                ToyLog.e("invalid queryString. remainCount:" + remainCountString + ", uuid:" + uuid);
                return;
            }
            String myUUID = NXToyCommonPreferenceController.getInstance().getUUID();
            if (!uuid.equals(myUUID)) return;
            int remainCount = Integer.parseInt(remainCountString);
            if (remainCount > 0) {
                updateDeviceStatusType(TrustedDeviceStatusType.NOT_REGISTERED_DEVICE);
            } else {
                updateDeviceStatusType(TrustedDeviceStatusType.NOT_REGISTERED_ANY_DEVICE);
            }
        });
        webInfo.addSchemeAction(DIALOG_CLOSE_SCHEME, (scheme, queryString) -> {
            ToyLog.dd("close webView");
            // Dismisses only while a dialog is still held; the field is cleared once the close
            // listener has run.
            if (settingsDialog != null) settingsDialog.dismiss();
        });
        NXPWebDialog webDialog = NXPWebDialog.newInstance(activity, webInfo);
        webDialog.hideBackButton();
        webDialog.setCloseListener(result -> onCloseSettingsDialog());
        // Assigned before the dialog is shown, so the close scheme and the finalizer can reach it.
        settingsDialog = webDialog;
        // Session cookies are removed first; the dialog is shown only from the completion
        // callback.
        NXPCookieUtil.removeSessionCookies(() ->
                webDialog.showDialog(activity, "NXPWebDialog"));
    }

    private void updateDeviceStatusType(TrustedDeviceStatusType type) {
        // Keeps the cached token when there is one; otherwise it takes the current session's
        // token, so a scheme action that fires after the cache was dropped still records a status.
        String npToken;
        if (deviceStatus != null)
            npToken = deviceStatus.npToken;
        else {
            ToyLog.i("trustedDeviceStatus is null. restore from default value");
            npToken = NXToySessionManager.getInstance().getSession().getNptoken();
        }
        deviceStatus = new TrustedDeviceStatus(type, npToken);
    }

    /**
     * Always asks the server rather than using the cache, though the fetch refreshes the cache
     * too. The no-session and guest cases answer synchronously with UNKNOWN and an error code.
     */
    public void requestStatus(@NonNull final NXPTrustedDeviceStatusListener listener) {
        final NXToySession session = NXToySessionManager.getInstance().getValidSession();
        if (session == null) {
            TrustedDeviceError clientError = TrustedDeviceError.NEED_TO_LOGIN;
            final NXPTrustedDeviceStatusResult result = new NXPTrustedDeviceStatusResult(clientError.code, clientError.getMessage(stringResourceReader));
            result.result.status = NXPTrustedDeviceStatus.UNKNOWN;
            listener.onResult(result);
            return;
        }
        if (session.getType() == NXToyLoginType.LoginTypeGuest.getValue()) {
            TrustedDeviceError clientError = TrustedDeviceError.GUEST_UNSUPPORTED;
            final NXPTrustedDeviceStatusResult result = new NXPTrustedDeviceStatusResult(clientError.code, clientError.getMessage(stringResourceReader));
            result.result.status = NXPTrustedDeviceStatus.UNKNOWN;
            listener.onResult(result);
            return;
        }
        fetchStatus(session.getUserId(), session.getNptoken(), new TrustedDeviceStatusCallback() {
            @Override
            public void onFailure(int errorCode, @NonNull String errorMessage, @NonNull String errorMessageDetail) {
                NXPTrustedDeviceStatusResult result = new NXPTrustedDeviceStatusResult(errorCode, errorMessage, errorMessageDetail);
                result.result.status = NXPTrustedDeviceStatus.UNKNOWN;
                listener.onResult(result);
            }

            @Override
            public void onSuccess(@NonNull TrustedDeviceStatus status) {
                NXPTrustedDeviceStatusResult result = new NXPTrustedDeviceStatusResult();
                result.result.status = NXPTrustedDeviceStatus.valueOf(status.type.value);
                ToyLog.dd("return Status original:" + status.type.value + " result:" + result.result.status);
                listener.onResult(result);
            }
        });
    }

    @MainThread
    public void showSettings(@NonNull final Activity activity, @Nullable final NXPTrustedDeviceSettingsListener listener) {
        // A call made while an earlier listener is still pending returns silently, and its
        // listener is never called.
        if (settingListener != null) return;
        settingListener = listener;
        final NXToySession session = NXToySessionManager.getInstance().getValidSession();
        if (session == null) {
            handleSettingsClientError(activity, TrustedDeviceError.NEED_TO_LOGIN);
            return;
        }
        if (session.getType() == NXToyLoginType.LoginTypeGuest.getValue()) {
            handleSettingsClientError(activity, TrustedDeviceError.GUEST_UNSUPPORTED);
            return;
        }
        // A cached status skips the network request; CAN_NOT_REGISTER_ANYMORE shows an alert
        // instead of the page.
        if (deviceStatus != null) {
            TrustedDeviceStatusType type = deviceStatus.type;
            if (type == TrustedDeviceStatusType.CAN_NOT_REGISTER_ANYMORE) {
                handleSettingsClientError(activity, TrustedDeviceError.CAN_NOT_REGISTER_ANYMORE);
                return;
            }
            boolean isRegistered = type == TrustedDeviceStatusType.REGISTERED;
            showTrustedDeviceSettingsDialog(activity, isRegistered, deviceStatus.npToken);
            return;
        }

        fetchStatus(session.getUserId(), session.getNptoken(), new TrustedDeviceStatusCallback() {
            @Override
            public void onSuccess(@NonNull TrustedDeviceStatus status) {
                TrustedDeviceStatusType type = status.type;
                if (type == TrustedDeviceStatusType.CAN_NOT_REGISTER_ANYMORE) {
                    handleSettingsClientError(activity, TrustedDeviceError.CAN_NOT_REGISTER_ANYMORE);
                } else {
                    boolean isRegistered = type == TrustedDeviceStatusType.REGISTERED;
                    showTrustedDeviceSettingsDialog(activity, isRegistered, status.npToken);
                }
            }

            @Override
            public void onFailure(int errorCode, @NonNull String errorMessage, @NonNull String errorMessageDetail) {
                handleSettingsServerError(activity, errorCode, errorMessage, errorMessageDetail);
            }
        });
    }

    /**
     * Posts the validation request with the user id and token as the credential. A non-success
     * code goes straight to onFailure. A status value with no matching type goes to onFailure as
     * INTERNAL_ERROR with an empty detail. On success the status is cached with the token used for
     * the request before onSuccess runs.
     */
    private void fetchStatus(String userId, @NonNull String npToken, @NonNull TrustedDeviceStatusCallback callback) {
        final NXPAuthRequestCredential credential = new NXPAuthRequestCredential(userId, npToken);
        NXPValidateTrustedDeviceRequest request = new NXPValidateTrustedDeviceRequest(credential);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                callback.onFailure(result.errorCode, result.errorText, result.errorDetail);
                return;
            }

            int statusValue = ((NXPValidateTrustedDeviceResult) result).result.status;
            // Returns null for a numeric status with no matching type, which is handled below.
            final TrustedDeviceStatusType statusType = TrustedDeviceStatusType.valueOf(statusValue);
            if (statusType == null) {
                ToyLog.e("Undefined deviceStatus:" + statusValue);
                TrustedDeviceError error = TrustedDeviceError.INTERNAL_ERROR;
                callback.onFailure(error.code, error.getMessage(stringResourceReader), "");
                return;
            }
            deviceStatus = new TrustedDeviceStatus(statusType, npToken);
            callback.onSuccess(deviceStatus);
        });
    }

    /**
     * The holder class builds the instance on first access, and class initialization makes that a
     * single instance.
     */
    public static NXPTrustedDevice getInstance() {
        return LazyHolder.INSTANCE;
    }

    private NXPTrustedDevice() {
        init();
    }

    private static class LazyHolder {
        private static final NXPTrustedDevice INSTANCE = new NXPTrustedDevice();
    }

    /**
     * Result channel for fetchStatus; each server response leads to one of the two methods.
     */
    private interface TrustedDeviceStatusCallback {
        void onSuccess(@NonNull TrustedDeviceStatus status);

        void onFailure(int errorCode, @NonNull String errorMessage, @NonNull String errorMessageDetail);
    }
}
