/*
 * Persists the last collection time of each collector code as a millisecond timestamp in a private
 * SharedPreferences file, through one eagerly created instance whose two synchronized methods read
 * and write the same preferences object.
 */
package com.lanvitor.android.sdk.dataupload.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.util.Date;

/**
 * 参数存储管理类
 */
public final class SharedPrefHelper {

    /**
     * The instance is built when the class loads, and the constructor reads the host application
     * through Sdk, so Sdk must be set up before this class is first used.
     */
    private static final SharedPrefHelper INSTANCE = new SharedPrefHelper();

    public static SharedPrefHelper getInstance() {
        return INSTANCE;
    }

    private static final String GLOBAL_DATA = "dataupload";

    private static final String KEY_LAST_COLLECT_TIME = "last_collect_time_";

    private final SharedPreferences mGlobalData;

    private SharedPrefHelper() {
        mGlobalData = Sdk.getHostInfo().getApplication().getSharedPreferences(
                GLOBAL_DATA,
                Context.MODE_PRIVATE
        );
    }

    /**
     * 获取采集器{@code code}的上次采集时间
     */
    public synchronized Date getLastCollectTime(String code) {
        // The key is the prefix plus the code; for example, code "gps" reads
        // "last_collect_time_gps". A missing key and a stored 0 both come back as null.
        long res = mGlobalData.getLong(KEY_LAST_COLLECT_TIME + code, 0L);
        if (res == 0) {
            return null;
        }
        return new Date(res);
    }

    /**
     * 设置采集器{@code code}的上次采集时间，{@code time}为Unix时间戳
     */
    public synchronized void setLastCollectTime(String code, long time) {
        SharedPreferences.Editor editor = mGlobalData.edit();
        editor.putLong(KEY_LAST_COLLECT_TIME + code, time);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later read in this process sees the new value.
        editor.apply();
    }


}
