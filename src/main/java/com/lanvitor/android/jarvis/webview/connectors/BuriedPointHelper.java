/*
 * Builds parameter maps for bundle-load, pull-to-refresh and navigation events and hands each,
 * with a type id, to addBuriedPoint. addBuriedPoint adds fixed platform and version fields,
 * serializes the map with GsonUtil and sends it through the DataEmbedding open route of
 * IntellijCall. Navigation input is first turned into a Map by a Gson round trip, and one
 * navigation call can produce up to four records. Exceptions from the route call are logged and
 * not rethrown.
 */
package com.lanvitor.android.jarvis.webview.connectors;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvitor.android.jarvis.webview.util.GsonUtil;
import com.lanvitor.android.jarvis.webview.util.JarvisCommonUtil;
import com.lanvitor.android.jarvis.webview.util.LogUtil;
import com.lanvitor.android.router.core.IntellijCall;

import java.util.HashMap;
import java.util.Map;

public class BuriedPointHelper {

    private static final String JARVIS_NAVIGATION = "JARVIS_NAVIGATION";
    private static final String JARVIS_BRIDGE = "JARVIS_BRIDGE";
    private static final String JARVIS_BUNDLE = "JARVIS_BUNDLE";
    private static final String JARVIS_PULL_TO_REFRESH = "JARVIS_PULL_TO_REFRESH";
    /**
     * Keys looked up in navigation JSON; each sub-object is sent with its own mode label: leadMode
     * as left, tailMode as right, centerMode as center.
     */
    private static final String LEFT_MODE = "leadMode";
    private static final String RIGHT_MODE = "tailMode";
    private static final String CENTER_MODE = "centerMode";

    public static void addBundleBuriedPoint(Context context, Long loadingTime, String bundleName, String userAgent, String loadingStatus) {
        Map<String, Object> params = new HashMap<>();
        params.put("loadingTime", loadingTime);
        params.put("bundleName", bundleName);
        params.put("userAgent", userAgent);
        params.put("loadingStatus", loadingStatus);
        addBuriedPoint(context, JARVIS_BUNDLE, params);
    }

    static void addBridgeBuriedPoint(Context context, String processStatus, Map params) {
    }

    /**
     * Sends only when refreshEnable is non-null or refreshProtocol is non-empty; updateSource
     * alone, as in (null, "", "page"), sends nothing.
     */
    public static void addPullRefreshBuriedPoint(Context context, Boolean refreshEnable, String refreshProtocol, String updateSource) {
        Map<String, Object> params = new HashMap<>();
        boolean isAdd = false;
        if (refreshEnable != null) {
            isAdd = true;
            params.put("refreshEnable", refreshEnable);
        }
        if (!TextUtils.isEmpty(refreshProtocol)) {
            isAdd = true;
            params.put("refreshProtocol", refreshProtocol);
        }
        params.put("updateSource", updateSource);
        if (isAdd) {
            addBuriedPoint(context, JARVIS_PULL_TO_REFRESH, params);
        }
    }

    /**
     * 记录导航埋点使用
     *
     * @param context context
     * @param mode 导航模式
     * @param updateSource update来源
     */
    public static void addNavBuriedPoint(Context context, String mode, Object json, String updateSource) {
        // Any object is turned into a raw Map by a Gson round trip. A null json serializes to the
        // text null, parses back to a null Map and is then dropped by the Map overload's null
        // check.
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        Map params = gson.fromJson(jsonStr, Map.class);
        // params is declared as a raw Map, so this call resolves to the more specific private Map
        // overload rather than back to this method.
        addNavBuriedPoint(context, mode, params, updateSource);
    }

    /**
     * 记录导航埋点使用
     *
     * @param context context
     * @param json navigation json
     * @param updateSource update来源
     */
    public static void addNavBuriedPoint(Context context, Map json, String updateSource) {
        if (json == null) {
            return;
        }
        // The first record carries the whole map with no updateMode; each mode key present then
        // adds one more record built from its sub-object.
        addNavBuriedPoint(context, null, json, updateSource);
        if (json.get(CENTER_MODE) != null) {
            addNavBuriedPoint(context, "center", objectToMap(json.get(CENTER_MODE)), updateSource);
        }
        if (json.get(LEFT_MODE) != null) {
            addNavBuriedPoint(context, "left", objectToMap(json.get(LEFT_MODE)), updateSource);
        }
        if (json.get(RIGHT_MODE) != null) {
            addNavBuriedPoint(context, "right", objectToMap(json.get(RIGHT_MODE)), updateSource);
        }

    }

    /**
     * Sends the navigation map as a JSON string under parameters, with updateMode added only when
     * a mode is given.
     */
    private static void addNavBuriedPoint(Context context, String mode, Map jsonMap, String updateSource) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(mode)) {
            params.put("updateMode", mode);
        }
        params.put("navigationType", "JarvisSystem");
        params.put("updateSource", updateSource);
        params.put("parameters", GsonUtil.getGson().toJson(jsonMap));
        params.put("jarvisNavigationVersion", "1.1.0");
        addBuriedPoint(context, JARVIS_NAVIGATION, params);
    }


    private static void addBuriedPoint(Context context, String typeId, Map<String, Object> params) {
        // Adds the fixed fields to the caller's map in place; appName is added only when it is
        // non-empty.
        params.put("platform", "Android");
        params.put("jarvisPlatform", "H5");
        params.put("jarvisVersion", "1.1.0");
        String packageName = JarvisCommonUtil.getAppName(context.getApplicationContext());

        if (!TextUtils.isEmpty(packageName)) {
            params.put("appName", packageName);
        }

        String vals = GsonUtil.getGson().toJson(params);

        // Failures inside the route call are logged with their message and swallowed, so the event
        // is lost without the caller knowing.
        try {
            IntellijCall.create("DataEmbedding", "open")
                    .put("typeId", typeId)
                    .put("vals", vals)
                    .call(context);
        } catch (Exception e) {
            LogUtil.instance().e("BuriedPointHelper", e.getMessage());
        }
    }

    private static Map objectToMap(Object object) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(object);
        // Gson parses numbers in an untyped Map as Double, so an integer field such as 3 comes
        // back as 3.0.
        return gson.fromJson(jsonStr, Map.class);
    }
}
