package com.lanvitor.android.sdk.splash.util;

import android.content.res.Resources;
import android.view.View;

/**
 * dp to px on the device's screen, and view sizes.
 */
public class ScreenUtil {

    public static float dp2px(float dp) {
        // Uses the system density, not any density the app overrides.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** The laid-out height, or the measured height of a view not laid out yet. */
    public static int getViewHeight(View view) {
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        // Measured without limits, this gives the height the content wants.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }
}
