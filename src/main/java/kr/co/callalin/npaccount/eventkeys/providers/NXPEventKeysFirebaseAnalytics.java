/*
 * Defines the Firebase Analytics provider, a single shared instance that logs app events under
 * their Firebase names. initializeEventKeys only stores the context; every later call gets the
 * Firebase instance from that stored context. trackingEvent looks up the Firebase name for the app
 * event, sends "PURCHASE" to trackingPurchase, and otherwise copies parameters into a Bundle by
 * their runtime type. Setting a user ID goes straight to Firebase and is not kept here.
 */
package kr.co.callalin.npaccount.eventkeys.providers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.npaccount.eventkeys.core.NXPEventKeysKeyLoader;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfo;

public final class NXPEventKeysFirebaseAnalytics extends NXPEventKeysProvider {
    /**
     * Blocks repeat initialization only; tracking calls do not check it.
     */
    private boolean isInitialized = false;
    private static Context applicationContext;

    private static class LazyHolder {
        private static final NXPEventKeysFirebaseAnalytics INSTANCE = new NXPEventKeysFirebaseAnalytics();
    }

    public static NXPEventKeysFirebaseAnalytics getInstance() {
        return NXPEventKeysFirebaseAnalytics.LazyHolder.INSTANCE;
    }

    @Override
    public void initializeEventKeys(Context context) {
        if(isInitialized) {
            return;
        }

        // No Firebase call is made here; the stored context is what setUserID and both tracking
        // methods use.
        isInitialized = true;
        ToyLog.dd("[FirebaseAnalytics] initializeEventKeys success.");
        applicationContext = context;
    }

    @Override
    public void setUserID(String userID) {
        // Empty or null IDs are ignored, so the ID already set in Firebase stays in place.
        if(NXStringUtil.isNotEmpty(userID)) {
            FirebaseAnalytics.getInstance(applicationContext).setUserId(userID);
        }
    }

    @Override
    public void trackingEvent(String eventKey) {
        trackingEvent(eventKey, null);
    }

    @Override
    public void trackingPurchase(String eventKey, Map<String, Object> parameters) {
        // If parameters, value or currency is missing, nothing is logged.
        if(parameters == null) {
            return;
        }
        Object value = parameters.get("value");
        Object currency = parameters.get("currency");

        // A purchase without both value and currency is dropped without logging anything.
        if(value == null || currency == null) {
            return;
        }

        Bundle bundle = new Bundle();

        for(Map.Entry<String, Object> entry : parameters.entrySet()) {
            String key = entry.getKey();
            Object eventValue = entry.getValue();

            // The "value" entry is always logged as a double, even when given as a string, e.g.
            // "4.99" becomes 4.99.
            if(key.equals("value")) {
                bundle.putDouble(key, getDoublePurchaseValue(eventValue));
                continue;
            }

            if(eventValue instanceof String) {
                bundle.putString(key, String.valueOf(eventValue));
                continue;
            }

            if(eventValue instanceof Integer) {
                bundle.putInt(key, (Integer) eventValue);
                continue;
            }

            if(eventValue instanceof Double) {
                bundle.putDouble(key, (Double) eventValue);
                continue;
            }

            if(eventValue instanceof  Float) {
                // Floats are widened to double, so Firebase receives them under the same type as
                // Double values.
                bundle.putDouble(key, (Float) eventValue);
                continue;
            }

            if(eventValue instanceof Long) {
                bundle.putLong(key, (Long) eventValue);
                continue;
            }

            // Values of any other type are left out of the purchase bundle; unlike trackingEvent,
            // there is no JSON fallback here.
            if(eventValue instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) eventValue);
            }
        }

        FirebaseAnalytics.getInstance(applicationContext).logEvent(eventKey, bundle);
        ToyLog.dd("[FirebaseAnalytics] tracking event - eventKey : " + eventKey +  ", parameters :\n" + parameters);
    }

    @Override
    public void trackingEvent(String eventKey, Map<String, Object> parameters) {
        String firebaseEventKey = NXPEventKeysKeyLoader.getDefaultInstance().getEventKey(eventKey, NXPEventKeysInfo.FirebaseAnalyticsKey);
        if(NXStringUtil.isNull(firebaseEventKey)) {
            ToyLog.dd("[FirebaseAnalytics] trackingEvent failed : eventKey is empty.");
            return;
        }

        // Only "PURCHASE" is checked; the name passed on to trackingPurchase is the mapped
        // Firebase name.
        if(eventKey.equals("PURCHASE")) {
            trackingPurchase(firebaseEventKey, parameters);
            return;
        }

        if(parameters == null || parameters.isEmpty()) {
            // With no parameters, the event is logged with a null bundle instead of an empty one.
            FirebaseAnalytics.getInstance(applicationContext).logEvent(firebaseEventKey, null);
            return;
        }

        Bundle bundle = new Bundle();

        for(Map.Entry<String, Object> entry : parameters.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if(value instanceof String) {
                bundle.putString(key, String.valueOf(value));
                continue;
            }

            if(value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
                continue;
            }

            if(value instanceof Double) {
                bundle.putDouble(key, (Double) value);
                continue;
            }

            if(value instanceof  Float) {
                bundle.putDouble(key, (Float) value);
                continue;
            }

            if(value instanceof Long) {
                bundle.putLong(key, (Long) value);
                continue;
            }

            if(value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
                continue;
            }

            // Types without a Bundle mapping, such as maps or lists, are stored as JSON strings;
            // if serialization throws, only that key is dropped.
            try {
                bundle.putString(key, NXJsonUtil.toJsonString(value));
            } catch (Exception e) {
                ToyLog.dd("[FirebaseAnalytics] eventvalue is not json structure : " + e);
            }
        }

        FirebaseAnalytics.getInstance(applicationContext).logEvent(firebaseEventKey, bundle);
        ToyLog.dd("[FirebaseAnalytics] tracking event - eventKey : " + firebaseEventKey +  ", parameters :\n" + parameters);
    }

    private NXPEventKeysFirebaseAnalytics() { }

}
