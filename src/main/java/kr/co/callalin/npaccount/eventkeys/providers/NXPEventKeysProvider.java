/*
 * Defines the common base of the event providers: the lifecycle and tracking calls each one
 * implements, optional deep link and user ID hooks, and a shared helper that turns a purchase
 * amount into a double.
 */
package kr.co.callalin.npaccount.eventkeys.providers;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public abstract class NXPEventKeysProvider {
    protected boolean useDebugMode;

    /**
     * Parses strings and converts any Number, e.g. "4.99" gives 4.99 and 3 gives 3.0. Any other
     * type gives null, and a non-numeric string makes Double.parseDouble throw
     * NumberFormatException.
     */
    protected Double getDoublePurchaseValue(Object value) {
        Double doubleValue = null;

        if (value instanceof String) {
            doubleValue = Double.parseDouble((String) value);
        } else if (value instanceof Number) {
            doubleValue = ((Number) value).doubleValue();
        }

        return doubleValue;
    }

    public abstract void initializeEventKeys(Context context);

    public void setUserID(String userID) { }

    public abstract void trackingEvent(String eventKey);

    public abstract void trackingEvent(String eventKey, Map<String, Object> parameters);

    protected abstract void trackingPurchase(String eventKey, Map<String, Object> parameters);

    public void deepLink(Intent intent) {

    }
}
