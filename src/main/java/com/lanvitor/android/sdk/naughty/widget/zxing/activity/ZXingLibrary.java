package com.lanvitor.android.sdk.naughty.widget.zxing.activity;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * Keeps the screen's size for the scan screen's frame.
 */
public class ZXingLibrary {
    static int sScreenWidth;
    static int sScreenHeight;
    /**
     * Until initDisplayOpinion runs, the width and height are 0 and the density is 1.
     */
    static float sDensity = 1f;

    private ZXingLibrary() {
    }

    public static void initDisplayOpinion(Application application) {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;
        sDensity = metrics.density;
    }
}
