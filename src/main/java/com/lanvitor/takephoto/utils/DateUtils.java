package com.lanvitor.takephoto.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static final String FORMAT_MM_SS = "mm:ss";

    /**
     * Formats a duration in milliseconds, e.g. 125000 with "mm:ss" gives "02:05".
     */
    public static String getTime(String format, long millis) {
        // A new formatter on each call, because SimpleDateFormat keeps state between calls.
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        // UTC so the milliseconds read as a plain duration, with no local offset. Hours are
        // dropped: 3725000 with "mm:ss" gives "02:05".
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(millis);
    }
}
