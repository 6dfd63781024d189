/*
 * Keeps one shared, lazily created instance holding the event-key table and marketing-tool info
 * that NXPEventKeys loads from the server. getEventKey finds the first table entry whose title
 * matches, then picks that entry's key for the requested vendor. setEventKeys must be called
 * before getEventKey, because the table starts as null and the loop would then throw
 * NullPointerException.
 */
package kr.co.callalin.npaccount.eventkeys.core;

import java.util.ArrayList;

import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfo;
import kr.co.callalin.npaccount.eventkeys.result.NXPMarketingToolInfo;

public final class NXPEventKeysKeyLoader {

    private static NXPEventKeysKeyLoader defaultInstance = null;

    ArrayList<NXPEventKeysInfo> eventKeys = null;
    NXPMarketingToolInfo marketingTool = null;

    private NXPEventKeysKeyLoader() {
    }

    public static synchronized NXPEventKeysKeyLoader getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new NXPEventKeysKeyLoader();
        }
        return defaultInstance;
    }

    /**
     * Compares vendor with three NXPEventKeysInfo constants. Any other vendor gives null.
     */
    private String getEventKeyWithVendor(final NXPEventKeysInfo keysInfo, final String vendor) {
        if (vendor.equals(NXPEventKeysInfo.NXLogKey)) {
            return keysInfo.nxLogKey;
        }
        else if (vendor.equals(NXPEventKeysInfo.FirebaseAnalyticsKey)) {
            return keysInfo.fAKey;
        }
        else if (vendor.equals(NXPEventKeysInfo.AdjustKey)) {
            return keysInfo.adjustKey;
        }

        return null;
    }

    public String getEventKey(final String eventTitle, final String vendor) {
        for (final NXPEventKeysInfo keysInfo: eventKeys) {
            // Only the first entry with a matching title is used, and a title not in the table
            // gives null.
            if (eventTitle.equals(keysInfo.title)) {
                return getEventKeyWithVendor(keysInfo, vendor);
            }
        }

        return null;
    }

    public NXPMarketingToolInfo getMarketingTool() {
        return marketingTool;
    }

    public void setEventKeys(final ArrayList<NXPEventKeysInfo> eventKeys) {
        this.eventKeys = eventKeys;
    }

    public void setMarketingTool(final NXPMarketingToolInfo marketingTool) {
        this.marketingTool = marketingTool;
    }
}
