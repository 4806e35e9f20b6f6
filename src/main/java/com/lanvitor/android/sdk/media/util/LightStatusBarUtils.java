package com.lanvitor.android.sdk.media.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public final class LightStatusBarUtils {
    private LightStatusBarUtils() {
    }

    /**
     * Dark status bar icons when light is true, light ones otherwise.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // The light status bar flag exists from API 23 (M). Below that the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only this bit changes; all other visibility flags are kept.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
