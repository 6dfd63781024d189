/*
 * Defines the NXLog provider, a single shared instance that forwards app events to the NXLog
 * statistics sender as an event name plus a JSON string of parameters. trackingEvent maps the app
 * event name through the key loader. It sends "PURCHASE" and "1stPurchase" to trackingPurchase,
 * which renames the price fields first. It has no deep link or user ID handling.
 */
package kr.co.callalin.npaccount.eventkeys.providers;

import android.content.Context;
import android.content.Intent;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.npaccount.eventkeys.core.NXPEventKeysKeyLoader;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfo;
import kr.co.callalin.npaccount.stats.NXLog;

public final class NXPEventKeysNXLog extends NXPEventKeysProvider {
    private boolean isInitialized;

    private static class LazyHolder {
        private static final NXPEventKeysNXLog INSTANCE = new NXPEventKeysNXLog();
    }

    public static NXPEventKeysNXLog getInstance() {
        return NXPEventKeysNXLog.LazyHolder.INSTANCE;
    }

    @Override
    public void deepLink(Intent intent) {

    }

    @Override
    public void initializeEventKeys(Context context) {
        if(isInitialized) {
            return;
        }

        // If NXLog has no instance yet, the flag stays false, so a later call can initialize
        // again.
        if(NXLog.getInstance() == null) {
            return;
        }

        isInitialized = true;
        ToyLog.dd("[NXLog] initializeEventKeys success.");
    }

    @Override
    public void setUserID(String userID) {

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

        // For example, {value:1200, currency:"KRW"} becomes {itemunitprice:"1200",
        // currencycode:"KRW"}; the price is turned into text, and the caller's map is changed in
        // place.
        parameters.put("itemunitprice", value.toString());
        parameters.remove("value");
        parameters.put("currencycode", currency);
        parameters.remove("currency");

        NXLog.getInstance().sendNXLog(eventKey, NXJsonUtil.toJsonString(parameters));
        ToyLog.dd("[NXLog] tracking event - eventKey : " + eventKey +  ", parameters :\n" + parameters);
    }
    @Override
    public void trackingEvent(String eventKey, Map<String, Object> parameters) {
        String nxLogEventValue = NXPEventKeysKeyLoader.getDefaultInstance().getEventKey(eventKey, NXPEventKeysInfo.NXLogKey);
        if(NXStringUtil.isNull(nxLogEventValue)) {
            ToyLog.dd("[NXLog] trackingEvent failed : eventKey is empty.");
            return;
        }

        // Unlike the other providers, the first-purchase event also takes the renaming path.
        if(eventKey.equals("PURCHASE") || eventKey.equals("1stPurchase")) {

            trackingPurchase(nxLogEventValue, parameters);

            return;

        }

        if(parameters == null || parameters.isEmpty()) {

            // Without parameters, null is sent instead of a JSON string.
            NXLog.getInstance().sendNXLog(nxLogEventValue, null);

            return;

        }

        NXLog.getInstance().sendNXLog(nxLogEventValue, NXJsonUtil.toJsonString(parameters));
        ToyLog.dd("[NXLog] tracking event - eventKey : " + nxLogEventValue +  ", parameters :\n" + parameters);

    }

    private NXPEventKeysNXLog() {}
}
