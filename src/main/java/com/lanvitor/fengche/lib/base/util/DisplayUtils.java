package com.lanvitor.fengche.lib.base.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp to pixels and reads the screen width.
 */
public class DisplayUtils {

    public static float dp2Px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int dpToPxInt(Context context, float dp) {
        // Rounds to the nearest pixel for positive values, e.g. 3 dp at density 1.5 is 4.5 px,
        // which gives 5.
        return (int) (dp2Px(context, dp) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Same as getScreenWidth: the width in the current orientation.
     */
    public static int getScreenWidthPixels(Context context) {
        return getScreenWidth(context);
    }
}
