/*
 * Converts objects to and from JSON with Gson; one shared instance serves compact output, and each
 * pretty-printing call builds its own.
 */
package com.callalin.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class NXJsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJsonString(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromObject(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toPrettyPrintingJsonString(Object value) {
        return new GsonBuilder().setPrettyPrinting().create().toJson(value);
    }
}
