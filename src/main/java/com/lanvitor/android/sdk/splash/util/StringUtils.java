package com.lanvitor.android.sdk.splash.util;

/**
 * String checks.
 */
public class StringUtils {

    /** True for a non-empty string of digits only. */
    public static boolean isNumeric(String text) {
        // The whole string must match: "007" passes, while "-1" and "1.5" fail.
        return text != null && text.matches("\\d+");
    }
}
