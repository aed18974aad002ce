/*
 * Formats a Date as a UTC ISO-8601 string and builds a new formatter on each call.
 */
package com.norlarex.orderconfirmation.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimestampUtils {

    /**
     * ISO-8601 in UTC with milliseconds, e.g. "2024-05-01T17:40:00.000Z".
     */
    public static String getISOStringForDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without this, hours in the device's own zone would sit beside a literal Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
