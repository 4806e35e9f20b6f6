/*
 * Persists the capture plugin's two switches, capture-all and latest-first ordering, in a private
 * SharedPreferences file. Getters read straight from the store with defaults false and true, and
 * setters write through apply, which commits asynchronously.
 */
package com.lanvitor.networkplugin.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingSpf {

    private static String SP_NAME = "netowrk_plugin_setting";
    private static String SP_CAPTURE_ALL = "capture_all";
    private static String SP_ORDER = "order";

    private SharedPreferences sharedPreferences;

    /**
     * Package-private, so only code in this package can create it, here NetWorkPlugin's
     * constructor.
     */
    SettingSpf(Context context) {
        sharedPreferences = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
    }

    public boolean isCaptureAll() {
        return sharedPreferences.getBoolean(SP_CAPTURE_ALL,false);
    }

    public void setCaptureAll(boolean captureAll){
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(SP_CAPTURE_ALL,captureAll);
        edit.apply();
    }

    public boolean isLatestFirst(){
        return sharedPreferences.getBoolean(SP_ORDER,true);
    }

    public void setLatestFirst(boolean isLatestFirst){
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(SP_ORDER,isLatestFirst);
        edit.apply();
    }
}
