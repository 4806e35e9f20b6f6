/*
 * Loads the navigation config from two JSON asset files, a default one and an app-supplied one,
 * and caches each in a static field once it has been read. getConfig reads the app file on first
 * use, sends it once to BuriedPointHelper, and then on every call merges it onto the cached
 * default through GsonUtil.extendJsonObject. A missing or unreadable file yields null. In that
 * case the file is read again on the next call, and mergeConfig falls back to the default alone.
 */
package com.lanvitor.android.jarvis.webview.navigation.parser;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvitor.android.jarvis.webview.navigation.parser.model.NavigationConfig;
import com.lanvitor.android.jarvis.webview.navigation.util.BuriedPointHelper;
import com.lanvitor.android.jarvis.webview.util.GsonUtil;
import com.lanvitor.android.jarvis.webview.navigation.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConfigReader {

    private static final String DEFAULT_CONFIG_FILE_NAME = "JarvisWebViewNavagation_config_default.json";
    private static final String CONFIG_FILE_NAME = "JarvisWebViewNavagation_config.json";
    /**
     * A null value means the file has not been loaded yet or the read failed, so a failed read is
     * retried on every later call.
     */
    private static NavigationConfig sConfig;
    private static NavigationConfig sDefaultConfig;

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile ConfigReader sReaderInstance;


    private ConfigReader() {

    }

    public static ConfigReader getInstance() {
        if (sReaderInstance == null) {
            synchronized (ConfigReader.class) {
                if (sReaderInstance == null) {
                    sReaderInstance = new ConfigReader();
                }
            }
        }
        return sReaderInstance;
    }

    /**
     * Lines are joined without separators, which JSON parsing tolerates because line breaks are
     * only whitespace between tokens. Only IOException is caught here, so a Gson parse error
     * propagates to the caller.
     */
    private NavigationConfig readConfig(Context context, String configFileName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(configFileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            bufferedReader.close();
            String json = builder.toString();
            return new Gson().fromJson(json, NavigationConfig.class);
        } catch (IOException e) {
            Logger.d(e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.d(e);
                }
            }
        }
    }


    private NavigationConfig getsDefaultConfig(Context context) {
        if (sDefaultConfig == null) {
            sDefaultConfig = readConfig(context, DEFAULT_CONFIG_FILE_NAME);
        }
        return sDefaultConfig;
    }


    public NavigationConfig getConfig(Context context) {
        if (null == sConfig) {
            sConfig = readConfig(context, CONFIG_FILE_NAME);
            // Runs each time the read is attempted, but addBuriedPoint returns at once on null, so
            // the event is sent only for the first successful read.
            BuriedPointHelper.addBuriedPoint(context, sConfig);
        }
        return mergeConfig(getsDefaultConfig(context), sConfig, false);
    }


    /**
     * With a null outer config and debug false, the default object itself is returned without
     * conversion. Otherwise both configs become Gson trees, the default tree is extended in place
     * by the outer one, and the result is parsed back into a new NavigationConfig.
     */
    public NavigationConfig mergeConfig(NavigationConfig defaultConfig, NavigationConfig outerConfig, boolean debug) {
        if (outerConfig == null && !debug) return defaultConfig;
        Gson gson = new Gson();
        JsonElement defaultJsonElement = defaultConfig == null ? new JsonObject() : gson.toJsonTree(defaultConfig);
        JsonObject defaultConfigJsonObject = defaultJsonElement.getAsJsonObject();

        JsonElement outerJsonElement = gson.toJsonTree(outerConfig);
        JsonObject outerConfigJsonObject = outerJsonElement.getAsJsonObject();
        try {
            GsonUtil.extendJsonObject(defaultConfigJsonObject, outerConfigJsonObject);
        } catch (GsonUtil.JsonObjectExtensionConflictException e) {
            e.printStackTrace();
        }
        // Both branches parse the same tree, because getAsJsonObject returns the element itself
        // when it is an object. debug only changes which reference is passed.
        if (debug) {
            return gson.fromJson(defaultJsonElement, NavigationConfig.class);
        } else {
            return gson.fromJson(defaultConfigJsonObject, NavigationConfig.class);
        }


    }
}
