/*
 * Wraps the private "USER" SharedPreferences file behind a lazily created singleton, storing every
 * value as a string. Reads return "" for a missing key, so callers cannot tell a missing value
 * from an empty one. The device UDID is filled from InformationCollector on first request and
 * cached in the same file.
 */
package com.lanvitor.android.androiddemo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvitor.android.androiddemo.App;
import com.lanvitor.android.sdk.dataupload.collect.InformationCollector;

public class SpManager {
    public static final String TOKEN = "token";
    public static final String USER_INFO_JSON = "userInfoJson";
    public static final String USER_ACCOUNT = "userAccount";
    private static final String SPF_DEVICE_ID = "appsession_device_id";
    private static final String SPF_UDID = "appsession_udid";

    private static class Holder {
        /**
         * Created on the first getInstance call, which must come after App.getInstance() is
         * available, since the constructor opens preferences through it.
         */
        private static SpManager INSTANCE = new SpManager();
    }

    public static SpManager getInstance() {
        return Holder.INSTANCE;
    }

    private final SharedPreferences userSP;

    private SpManager() {
        userSP = App.getInstance().getSharedPreferences("USER", Context.MODE_PRIVATE);
    }

    public void setString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getString right afterwards sees the new value; a null value removes the key.
        userSP.edit()
                .putString(key, value)
                .apply();
    }

    public String getString(String key) {
        return userSP.getString(key, "");
    }

    public void putDeviceId(String pushDeviceId) {
        setString(SPF_DEVICE_ID, pushDeviceId);
    }

    public String getDeviceId() {
        return getString(SPF_DEVICE_ID);
    }

    public void putUDID(String udid) {
        setString(SPF_UDID, udid);
    }

    public String getUDID() {
        // If the collector returns an empty or null value, nothing usable is cached and the next
        // call asks again.
        if (TextUtils.isEmpty(getString(SPF_UDID))) {
            InformationCollector informationCollector = InformationCollector.getInstance();
            // 获取 deviceId
            String deviceId = informationCollector.getDeviceId(App.getInstance());
            putUDID(deviceId);
        }
        return getString(SPF_UDID);
    }
}
