package com.lanvitor.plugincenter.engine_lib;

import android.content.Context;

/**
 * Keeps the application context that the engine's stores (notice history) need.
 */
public class ApplicationContextHolder {

    private static Context sContext;

    /**
     * Keeps the application context, not the one passed, so no Activity is held; null until init.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
