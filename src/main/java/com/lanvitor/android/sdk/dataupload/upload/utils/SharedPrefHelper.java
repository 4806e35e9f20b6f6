/*
 * Lazily created singleton that persists a strategy list and per-plugin extra info as Gson JSON
 * strings in one private SharedPreferences file. The strategy list uses a fixed key, and each
 * plugin's info is keyed by its plugin code. The first getInstance call needs the application held
 * by UploadManager to be available.
 */
package com.lanvitor.android.sdk.dataupload.upload.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvitor.android.sdk.dataupload.collect.CollectPlugin;
import com.lanvitor.android.sdk.dataupload.db.PluginExtraInfo;
import com.lanvitor.android.sdk.dataupload.upload.entity.StrategyInfo;
import com.lanvitor.android.sdk.dataupload.upload.UploadManager;

import java.util.List;

public final class SharedPrefHelper {

    private static final String STRATEGY_DATA = "STRATEGY_DATA";
    private static final String KEY_STRATEGY = "KEY_STRATEGY";

    /**
     * Volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile SharedPrefHelper instance;
    private final SharedPreferences mStategy;

    public static SharedPrefHelper getInstance() {
        if (instance == null) {
            synchronized (SharedPrefHelper.class) {
                if (instance == null) {
                    instance = new SharedPrefHelper();
                }
            }
        }
        return instance;
    }

    private SharedPrefHelper() {
        mStategy = UploadManager.sApplication.get().getSharedPreferences(STRATEGY_DATA, Context.MODE_PRIVATE);
    }

    public List<StrategyInfo> getStrategy() {
        // When nothing has been stored, the string is null and Gson returns null, not an empty
        // list.
        String strategy = mStategy.getString(KEY_STRATEGY, null);
        // The anonymous TypeToken keeps the generic type, so the elements become StrategyInfo
        // objects instead of generic maps.
        return new Gson().fromJson(strategy, new TypeToken<List<StrategyInfo>>() {
        }.getType());
    }

    public void setStrategy(List<StrategyInfo> strategyInfos) {
        SharedPreferences.Editor edit = mStategy.edit();
        String json = new Gson().toJson(strategyInfos);
        edit.putString(KEY_STRATEGY, json);
        // apply updates the in-memory value at once and writes to disk asynchronously, so a
        // following get already sees the new list.
        edit.apply();
    }

    public void setPluginExtraInfo(CollectPlugin<?> plugin, PluginExtraInfo pluginExtraInfo) {
        SharedPreferences.Editor edit = mStategy.edit();
        String json = new Gson().toJson(pluginExtraInfo, PluginExtraInfo.class);
        edit.putString(plugin.pluginCode(), json);
        edit.apply();
    }

    public PluginExtraInfo getPluginExtraInfo(CollectPlugin<?> plugin) {
        String pluginJson = mStategy.getString(plugin.pluginCode(), null);
        // Returns null if this plugin code has no saved entry.
        return new Gson().fromJson(pluginJson, PluginExtraInfo.class);
    }
}
