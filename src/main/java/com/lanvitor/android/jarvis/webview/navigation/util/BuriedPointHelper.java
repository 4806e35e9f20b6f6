/*
 * Sends the loaded navigation config as a tracking event. The config is serialised to JSON and
 * wrapped with fixed platform, version and source fields plus the app's label. It is then sent
 * through a router call to the open action of DataEmbedding. Failures in both the label lookup and
 * the call are printed and swallowed.
 */
package com.lanvitor.android.jarvis.webview.navigation.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvitor.android.jarvis.webview.navigation.parser.model.NavigationConfig;
import com.lanvitor.android.router.core.IntellijCall;

import java.util.HashMap;
import java.util.Map;

public class BuriedPointHelper {

    private static final String JARVIS_NAVIGATION = "JARVIS_NAVIGATION";

    public static void addBuriedPoint(Context context, NavigationConfig navigationConfig) {
        if (navigationConfig == null) return;

        String config = new Gson().toJson(navigationConfig);

        HashMap<String, Object> map = new HashMap<>();
        // The config goes in as a JSON string under parameters, so vals ends up as JSON that holds
        // a JSON string.
        map.put("parameters", config);
        addBuriedPoint(context, JARVIS_NAVIGATION, map);
    }

    /**
     * Writes into the caller's map, so the map passed in gains the fixed keys and appName.
     */
    private static void addBuriedPoint(Context context, String typeId, Map data) {
        Gson gson = new Gson();

        data.put("platform", "Android");
        data.put("jarvisPlatform", "H5");
        data.put("jarvisNavigationVersion", "1.1.0");
        data.put("navigationType", "JarvisSystem");
        data.put("updateSource", "DEFINE_FILE");

        // appName is left out whenever the label cannot be resolved.
        String appNamne = getAppName(context.getApplicationContext());
        if (!TextUtils.isEmpty(appNamne)) {
            data.put("appName", appNamne);
        }

        String vals = gson.toJson(data);
        try {
            IntellijCall.create("DataEmbedding", "open")
                    .put("typeId", typeId)
                    .put("vals", vals)
                    .call(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取应用程序名称
     */
    private static String getAppName(Context context) {
        // Reads the label through its resource id. An app whose label is a plain string has
        // labelRes 0, getString then throws, and null is returned.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
