/*
 * Resolves the SDK's string resources in a locale. getInstance keeps one manager per application
 * context, and getString(id) reads the locale from NXToyCommonPreferenceController on every call
 * before passing id and locale to NXLocalizedString.
 */
package kr.co.callalin.npaccount;

import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.preference.NXToyCommonPreferenceController;

import kr.co.callalin.mdev.android.util.NXLocalizedString;

/** The SDK's strings in the locale the SDK is set to (NXToyCommonPreferenceController.getLocale). */
public class NXToyLocaleManager implements NXPStringResourceReader {
    private static NXToyLocaleManager instance;
    private final Context context;

    private NXToyLocaleManager(Context context) {
        this.context = context;
    }

    public static synchronized NXToyLocaleManager getInstance(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        // Compares against the application context, so callers that pass different activities of
        // one app share the instance; a different application context replaces it.
        if (instance == null || instance.context != applicationContext) {
            instance = new NXToyLocaleManager(applicationContext);
        }
        return instance;
    }

    @Override
    public String getString(int id) {
        return getString(id, NXToyCommonPreferenceController.getInstance().getLocale());
    }

    @Override
    public String getString(int id, String localeCode) {
        return NXLocalizedString.getText(context, localeCode, id);
    }
}
