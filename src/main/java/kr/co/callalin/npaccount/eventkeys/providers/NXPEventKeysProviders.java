/*
 * Builds the list of active event providers from the marketing tool flags in the key loader. Each
 * enabled flag adds that provider's shared instance, so repeated calls return the same objects.
 */
package kr.co.callalin.npaccount.eventkeys.providers;

import android.content.Context;

import java.util.ArrayList;

import kr.co.callalin.npaccount.eventkeys.core.NXPEventKeysKeyLoader;

public class NXPEventKeysProviders {
    public static ArrayList<NXPEventKeysProvider> getProviders(Context context) {
        ArrayList<NXPEventKeysProvider> providers = new ArrayList<>();

        NXPEventKeysKeyLoader keyLoader = NXPEventKeysKeyLoader.getDefaultInstance();
        // Flags are checked separately, in the order NXLog, Firebase Analytics, then Adjust; if
        // none is set, the list is empty.
        if(keyLoader.getMarketingTool().useNxLog) {
            providers.add(NXPEventKeysNXLog.getInstance());
        }

        if(keyLoader.getMarketingTool().useFA) {
            providers.add(NXPEventKeysFirebaseAnalytics.getInstance());
        }

        if(keyLoader.getMarketingTool().useAdjust) {
            providers.add(NXPEventKeysAdjust.getInstance());
        }

        return providers;
    }

    private NXPEventKeysProviders() { }

}
