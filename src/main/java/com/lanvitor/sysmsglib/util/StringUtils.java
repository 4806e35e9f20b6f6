package com.lanvitor.sysmsglib.util;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * True for null, empty and whitespace-only strings.
     */
    public static boolean isBlank(String s) {
        // trim removes only chars up to U+0020, so a string of non-breaking spaces is not blank.
        return s == null || s.trim().isEmpty();
    }
}
