package com.lanvitor.android.sdk.wallet.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    public static String format(String pattern, Date date) {
        // A new formatter each call, as SimpleDateFormat isn't thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
