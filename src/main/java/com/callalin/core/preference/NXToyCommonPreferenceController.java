/*
 * Keeps the SDK's common values in one private SharedPreferences file, opened by init during
 * NXPApplicationLifeCycleManager.start. Until init runs, getters return their defaults and setters
 * do nothing, because all access goes through null checks on the preference field.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.UUID;

/** The SDK's common values, kept in SharedPreferences. */
public class NXToyCommonPreferenceController {
    private static final String PREFERENCE_NAME = "NXToyCommonPreference";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_UUID2 = "uuid2";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_INITIAL_COUNTRY = "initialCountry";
    private static final String KEY_ADVERTISING_ID = "advertisingId";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_NK_MEMBER_ACCESS_CODE = "nkMemberAccessCode";
    private static final String KEY_PURCHASE_HISTORIES = "purchaseHistories_";

    /**
     * Null before init; getString, putString and the purchase-history methods check for null, but
     * callers of getPreference must check too.
     */
    private SharedPreferences preference;

    public static NXToyCommonPreferenceController getInstance() {
        return Holder.INSTANCE;
    }

    /** Opens the preferences; the UUIDs are made here once per install. */
    public void init(Context context) {
        preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The presence of the uuid key marks a first run. Both UUIDs and the initial country are
        // written together only then, so later inits never change them. apply() writes to disk
        // asynchronously, but the values can be read back at once.
        if (!preference.contains(KEY_UUID)) {
            preference.edit()
                    .putString(KEY_UUID, UUID.randomUUID().toString())
                    .putString(KEY_UUID2, UUID.randomUUID().toString())
                    .putString(KEY_INITIAL_COUNTRY, Locale.getDefault().getCountry())
                    .apply();
        }
    }

    @Nullable
    public SharedPreferences getPreference() {
        return preference;
    }

    public String getUUID() {
        return getString(KEY_UUID, null);
    }

    public String getUUID2() {
        return getString(KEY_UUID2, null);
    }

    public String getLocale() {
        // With no stored locale, the default is built from the device locale; for example, en-US
        // becomes "en_US".
        return getString(KEY_LOCALE, Locale.getDefault().toLanguageTag().replace('-', '_'));
    }

    public String getCountry() {
        // Unlike getInitialCountry, this falls back to the current device country rather than the
        // one recorded at first run.
        return getString(KEY_COUNTRY, Locale.getDefault().getCountry());
    }

    public String getInitialCountry() {
        return getString(KEY_INITIAL_COUNTRY, null);
    }

    public String getAdvertisingId() {
        return getString(KEY_ADVERTISING_ID, null);
    }

    public void setAppId(String appId) {
        putString(KEY_APP_ID, appId);
    }

    public String getNkMemberAccessCode() {
        // Defaults to an empty string, not null, when no access code is stored.
        return getString(KEY_NK_MEMBER_ACCESS_CODE, "");
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public int getPurchaseHistories(String userId) {
        // The count is kept per user under the prefix plus the user id, for example
        // "purchaseHistories_u1"; a null id becomes "purchaseHistories_null" through string
        // concatenation.
        return preference == null ? 0 : preference.getInt(KEY_PURCHASE_HISTORIES + userId, 0);
    }

    public void setPurchaseHistories(String userId, int count) {
        if (preference != null) preference.edit().putInt(KEY_PURCHASE_HISTORIES + userId, count).apply();
    }

    private String getString(String key, String defaultValue) {
        return preference == null ? defaultValue : preference.getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        if (preference != null) preference.edit().putString(key, value).apply();
    }

    private static final class Holder {
        private static final NXToyCommonPreferenceController INSTANCE = new NXToyCommonPreferenceController();
    }
}
