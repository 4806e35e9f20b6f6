package com.lanvitor.fengche.lib.base.util;

import android.text.TextUtils;

/**
 * String helpers of the base library.
 */
public class StringUtils {

    /**
     * Joins the array with commas, e.g. {"a", "b"} gives "a,b"; null gives "".
     */
    public static String array2str(String[] array) {
        if (array == null) {
            return "";
        }
        // Elements are not escaped, so a comma inside one splits it when read back.
        return TextUtils.join(",", array);
    }
}
