/*
 * Process-wide holder of a private preferences file that stores one boolean flag for whether
 * downloaded H5 content is present; getInstance builds it once, and the getter and setter read and
 * write that flag.
 */
package com.lanvitor.android.webview.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SpfTower {
    private static final String SPF_NAME = "tower";
    private static volatile SpfTower INSTANCE;
    private static final String SPF_LOCAL_H5 = "local_h5";
    private SharedPreferences mAppSpfUtil;

    private SpfTower(Context context) {
        mAppSpfUtil = context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field; only the first caller's context is used, and
     * later contexts are ignored.
     */
    public static SpfTower getInstance(Context context) {
        if(null == INSTANCE) {
            synchronized (SpfTower.class) {
                if (null == INSTANCE) {
                    INSTANCE = new SpfTower(context);
                }
            }
        }

        return INSTANCE;
    }

    public boolean isExistLocalH5() {
        return mAppSpfUtil.getBoolean(SPF_LOCAL_H5, false);
    }

    /**
     * apply() updates the in-memory value at once and writes to disk asynchronously.
     */
    public void setLocalH5(boolean existLocalH5) {
        mAppSpfUtil.edit().putBoolean(SPF_LOCAL_H5, existLocalH5).apply();
    }


}
