package com.callalin.core.locale;

import androidx.annotation.StringRes;

/** Reads the SDK's string resources in its locale or in a given one. */
public interface NXPStringResourceReader {

    /** The string in the SDK's current locale. */
    String getString(@StringRes int id);

    /** The string in the locale with this code ("ko_KR"). */
    String getString(@StringRes int id, String localeCode);
}
