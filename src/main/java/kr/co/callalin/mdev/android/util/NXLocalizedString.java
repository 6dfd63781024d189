package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.Locale;

/** String resources read in a chosen locale rather than the device's. */
public class NXLocalizedString {

    /** The string id in the locale localeCode ("ko_KR" or "ko-KR"); the device's for none. */
    public static String getText(@NonNull Context context, @Nullable String localeCode, @StringRes int id) {
        if (localeCode == null || localeCode.isEmpty()) {
            return context.getString(id);
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(localeCode.replace('_', '-')));
        return context.createConfigurationContext(config).getString(id);
    }
}
