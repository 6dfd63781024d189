/*
 * Formats epoch milliseconds as an ISO-8601 timestamp in UTC with millisecond precision.
 */
package com.callalin.nexonanalyticssdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NxUtils {

    /** The time in UTC as 24 characters, "2024-05-01T09:30:00.250Z". */
    public static String convertToTimeString(long timeMillis) {
        // A new formatter each call means no SimpleDateFormat is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without UTC, the literal Z would label local time.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMillis));
    }
}
