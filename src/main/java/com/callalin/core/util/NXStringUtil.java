/*
 * Null-tolerant string checks and defaults, email matching with Android's EMAIL_ADDRESS pattern,
 * Base64-to-UTF-8 decoding, and query-string splitting.
 */
package com.callalin.core.util;

import android.util.Base64;
import android.util.Patterns;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class NXStringUtil {

    public static boolean isNull(String value) {
        return value == null;
    }

    public static boolean isNotNull(String value) {
        return value != null;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    public static String getOrEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Unlike getOrEmpty, an empty value also falls back to the default.
     */
    public static String getOrDefault(String value, String defaultValue) {
        return isNullOrEmpty(value) ? defaultValue : value;
    }

    public static boolean isValidEmail(String value) {
        // A null value gives false instead of reaching the matcher.
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    public static String base64DecodeStr(String value) {
        return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** "a=1&b=2" gives {a=1, b=2}; a key without '=' gets "". */
    public static Map<String, String> parseQueryString(String queryString) {
        Map<String, String> result = new HashMap<>();
        if (isNullOrEmpty(queryString)) return result;
        // An empty pair, as in "a=1&&b=2", has no '=' and is stored as key "" with value "".
        for (String pair : queryString.split("&")) {
            int index = pair.indexOf('=');
            if (index < 0) {
                result.put(pair, "");
            } else {
                // Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c"; a repeated
                // key keeps the last value.
                result.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return result;
    }
}
