/*
 * Holds the SDK's settings as one JSON object, loaded from the nxp_config.json asset during
 * NXPApplicationLifeCycleManager.start. Each getter reads a key or nested object on demand and
 * falls back to null, false, an empty array or the caller's default when it is missing.
 */
package com.callalin.core.android;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The SDK's settings, read at start from the JSON file in the assets. */
public class NXPApplicationConfigManager implements NXPApplicationConfigInterface {
    public static final String CONFIG_FILE = "nxp_config.json";

    /**
     * Starts empty, so getters give their fallbacks before load runs or when the file cannot be
     * read.
     */
    private JSONObject config = new JSONObject();

    public static NXPApplicationConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    void load(@NonNull Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            // Replaces the whole object; if reading or parsing fails, the object from before is
            // kept and the error is only logged.
            config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            ToyLog.e("failed to read " + CONFIG_FILE + ": " + e);
        }
    }

    public String getServiceId() {
        // The null fallback means that a missing key gives null, not an empty string.
        return config.optString("serviceId", null);
    }

    public String getAnalyticsServiceID() {
        return config.optString("analyticsServiceId", null);
    }

    public String getAnalyticsRegionHost() {
        return config.optString("analyticsRegionHost", null);
    }

    public String getServerURL(@NonNull ServerType serverType) {
        JSONObject servers = config.optJSONObject("servers");
        return servers == null ? null : servers.optString(serverType.name(), null);
    }

    public String[] getNxLogFieldFilterTypeExclude() {
        return getFilterKeys("exclude");
    }

    public String[] getNxLogFieldFilterTypeHashing() {
        return getFilterKeys("hashing");
    }

    public String[] getNxLogFieldFilterTypeMasking() {
        return getFilterKeys("masking");
    }

    public boolean getNexonEventKeysDebugMode() {
        return config.optBoolean("eventKeysDebugMode", false);
    }

    /** A switch of the "services" object, read by NXPService and NPOptionManager. */
    public boolean getServiceSwitch(@NonNull String name, boolean defaultValue) {
        JSONObject services = config.optJSONObject("services");
        return services == null ? defaultValue : services.optBoolean(name, defaultValue);
    }

    /** The base64 AES key of a crypto type, under "cryptoKeys"; null when it has none. */
    public byte[] getCryptoKey(@NonNull String type) {
        JSONObject keys = config.optJSONObject("cryptoKeys");
        String key = keys == null ? null : keys.optString(type, null);
        // Base64.decode throws IllegalArgumentException for text that is not valid base64.
        return key == null ? null : Base64.decode(key, Base64.DEFAULT);
    }

    /**
     * For example, "nxLogFieldFilters": {"exclude": ["a","b"]} gives ["a","b"] for "exclude". A
     * missing object or array gives an empty array, never null, and non-string elements come back
     * as their string form.
     */
    private String[] getFilterKeys(String type) {
        JSONObject filters = config.optJSONObject("nxLogFieldFilters");
        JSONArray keys = filters == null ? null : filters.optJSONArray(type);
        if (keys == null) return new String[0];
        String[] result = new String[keys.length()];
        for (int i = 0; i < keys.length(); i++) {
            result[i] = keys.optString(i);
        }
        return result;
    }

    private static final class Holder {
        private static final NXPApplicationConfigManager INSTANCE = new NXPApplicationConfigManager();
    }
}
