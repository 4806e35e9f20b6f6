package com.fenvetix.cashier.common.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Re-formats date texts. The server writes times as yyyy-MM-dd HH:mm:ss.
 */
public class DateFormatUtil {
    public static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** A server time in the given pattern; text that does not parse is returned as it is. */
    public static String formatDate(String date, String toPattern) {
        return formatDate(date, SERVER_PATTERN, toPattern);
    }

    public static String formatDate(String date, String fromPattern, String toPattern) {
        // Null gives an empty string, never null.
        if (date == null) {
            return "";
        }
        try {
            // A new formatter on each call, since SimpleDateFormat is not thread-safe.
            // parse(String) reads only a leading date, so trailing text is ignored.
            Date parsed = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date);
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }
}
