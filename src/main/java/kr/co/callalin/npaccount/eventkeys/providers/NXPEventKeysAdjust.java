/*
 * Defines the Adjust-backed event provider, a single shared instance that turns app event names
 * into Adjust events. initializeEventKeys must run first: it reads the app token from the key
 * loader, starts Adjust in sandbox or production mode, stores the context and hooks activity
 * lifecycle callbacks. After that, trackingEvent maps each app event name to its Adjust token.
 * Purchases go through trackingPurchase, which sends revenue; other events send callback
 * parameters. The user ID, once set, is attached as the "uid" callback parameter on every event.
 */
package kr.co.callalin.npaccount.eventkeys.providers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.npaccount.eventkeys.core.NXPEventKeysKeyLoader;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfo;

/**
 * Holds its state in one instance, so userID, isInitialized and useDebugMode are shared by every
 * caller.
 */
public final class NXPEventKeysAdjust extends NXPEventKeysProvider {
    private String userID;
    private boolean isInitialized;
    /**
     * Static and set only by initializeEventKeys; deepLink passes it to Adjust along with the
     * link.
     */
    private static Context applicationContext;
    private final String ADJUST_UID = "uid";
    private final String ADJUST_DEBUG_MODE = "debugMode";

    /**
     * The holder class is loaded on the first getInstance call, so the instance is built lazily,
     * and class loading guarantees it is built only once.
     */
    private static class LazyHolder {
        private static final NXPEventKeysAdjust INSTANCE = new NXPEventKeysAdjust();
    }

    public static NXPEventKeysAdjust getInstance() {
        return NXPEventKeysAdjust.LazyHolder.INSTANCE;
    }

    @Override
    public void deepLink(Intent intent) {
        if(intent != null) {
            Uri deepLink = intent.getData();
            if(deepLink != null) {
                // Only intents whose data URI is non-null reach Adjust; intents without a URI are
                // ignored.
                Adjust.appWillOpenUrl(deepLink, applicationContext);
            }
        }
    }

    @Override
    public void initializeEventKeys(Context context) {
        // A second call returns here, so Adjust is started and the lifecycle callbacks are
        // registered at most once.
        if(isInitialized) {
            return;
        }

        String appToken = NXPEventKeysKeyLoader.getDefaultInstance().getMarketingTool().adjustAppToken;
        // With no token, isInitialized stays false, so a later call can retry, and the
        // pause/resume hooks are never added.
        if (NXStringUtil.isNull(appToken)) {
            ToyLog.dd("[Adjust] initializeEventKeys failed : appToken is empty.");
            return;
        }

        useDebugMode = NXPApplicationConfigManager.getInstance().getNexonEventKeysDebugMode();
        ToyLog.dd("[Adjust] use debug : " + useDebugMode);
        // Debug mode sends events to the sandbox environment with verbose logging; otherwise
        // events go to production.
        String environment = useDebugMode ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);

        if(useDebugMode) {
            config.setLogLevel(LogLevel.VERBOSE);
        }

        Adjust.onCreate(config);
        // Set only after Adjust.onCreate, so the pause/resume callbacks below never reach an
        // Adjust instance that has not been created.
        isInitialized = true;
        ToyLog.dd("[Adjust] initializeEventKeys success.");

        applicationContext = context;
        registerSessionTracking();
        // Calling onResume right away starts the session without waiting for the next
        // onActivityResumed callback.
        Adjust.onResume();
    }

    public final void registerSessionTracking() {
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(new NXPActivityLifecycleCallbackAdapter(){
            @Override
            public void onActivityPaused(Activity activity) {
                if(isInitialized) {
                    Adjust.onPause();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

                if(isInitialized) {
                    Adjust.onResume();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // Each activity's saved state carries the user ID and debug flag, and
                // onActivityCreated restores both when the activity is recreated from that bundle.
                outState.putString(ADJUST_UID, userID);
                outState.putBoolean(ADJUST_DEBUG_MODE, useDebugMode);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if(savedInstanceState != null) {
                    userID = savedInstanceState.getString(ADJUST_UID);
                    useDebugMode = savedInstanceState.getBoolean(ADJUST_DEBUG_MODE);
                }
            }

        });
    }

    @Override
    public void setUserID(String userID) {
        // A null or empty ID is ignored, so the previously set ID is kept.
        if(NXStringUtil.isNotNull(userID)) {
            this.userID = userID;
        }
    }

    @Override
    public void trackingEvent(String eventKey) {
        trackingEvent(eventKey, null);
    }

    @Override
    protected void trackingPurchase(String eventKey, Map<String, Object> parameters) {
        // If parameters, value or currency is missing, nothing is sent.
        if(parameters == null) {
            return;
        }
        Object value = parameters.get("value");
        Object currency = parameters.get("currency");

        if(value == null || currency == null) {
            return;
        }

        // eventKey here is already the Adjust token looked up by trackingEvent, not the app event
        // name.
        AdjustEvent adjustEvent = new AdjustEvent(eventKey);
        if(NXStringUtil.isNotNull(userID)) {
            adjustEvent.addCallbackParameter(ADJUST_UID, userID);
        }

        // For example, {value:"9.99", currency:"USD", item:"gem"} gives revenue 9.99 USD and one
        // callback parameter, item=gem; value and currency are removed from the caller's map so
        // they are not sent twice.
        Double doubleValue = getDoublePurchaseValue(value);
        adjustEvent.setRevenue(doubleValue, currency.toString());
        parameters.remove("value");
        parameters.remove("currency");

        for(Map.Entry<String, Object> entry : parameters.entrySet()) {
            adjustEvent.addCallbackParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }

        Adjust.trackEvent(adjustEvent);
        ToyLog.dd("[Adjust] tracking event - eventKey : " + eventKey +  ", parameters :\n" + parameters);
    }

    @Override
    public void trackingEvent(String eventKey, Map<String, Object> parameters) {
        String adjustEventValue = NXPEventKeysKeyLoader.getDefaultInstance().getEventKey(eventKey, NXPEventKeysInfo.AdjustKey);
        if(NXStringUtil.isNull(adjustEventValue)) {
            ToyLog.dd("[Adjust] trackingEvent failed : eventKey is empty.");
            return;
        }

        // Only the exact name "PURCHASE" takes the revenue path; every other mapped event goes
        // through the generic path below.
        if(eventKey.equals("PURCHASE")) {
            trackingPurchase(adjustEventValue, parameters);
            return;
        }

        AdjustEvent adjustEvent = new AdjustEvent(adjustEventValue);

        if(NXStringUtil.isNotNull(userID)) {
            adjustEvent.addCallbackParameter(ADJUST_UID, userID);
        }

        // A null or empty map still sends the event, carrying only the uid parameter if one is
        // set.
        if(parameters == null || parameters.isEmpty()) {
            Adjust.trackEvent(adjustEvent);
            return;
        }

        for(Map.Entry<String, Object> entry : parameters.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Strings and numbers are sent as text; any other value is serialized to JSON.
            if (value instanceof String || value instanceof Number) {
                adjustEvent.addCallbackParameter(key, String.valueOf(value));
                continue;
            }

            try {
                adjustEvent.addCallbackParameter(key, NXJsonUtil.toJsonString(value));
            } catch (Exception e) {
                ToyLog.dd("[Adjust] eventvalue is not json structure : " + e);
            }
        }

        Adjust.trackEvent(adjustEvent);
        ToyLog.dd("[Adjust] tracking event - eventKey : " + adjustEventValue +  ", parameters :\n" + parameters);
    }

    private NXPEventKeysAdjust() {
    }
}
