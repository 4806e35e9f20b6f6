/*
 * Measures React Native page startup and reports timings through the router's DataEmbedding call.
 * onActivityCreate and onReactRootViewEnd record start times, and onActivityViewAdded turns them
 * into two durations that buryInitTime reports. buryRNPageTime reports a page time passed in by
 * the caller. Every report starts from the same base fields and goes through bury, which logs it,
 * skips a null context and catches failures.
 */
package com.lanvitor.android.sdk.naughty.util;

import android.content.Context;
import android.os.Build;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.lanvitor.android.router.core.IntellijCall;
import com.lanvitor.android.sdk.naughty.RNManager;

import java.util.HashMap;
import java.util.Map;

public class PerformanceBuryManager {
    private static final String TAG = "PerformanceBuryManager";
    private static final PerformanceBuryManager ourInstance = new PerformanceBuryManager();
    public static PerformanceBuryManager getInstance() {
        return ourInstance;
    }
    private PerformanceBuryManager() {
    }

    /**
     * Optional hook that receives each bundle startup duration together with the current component
     * name.
     */
    private PerformanceInjector mTestInjector;
    public void setPerformanceInjector(PerformanceInjector injector) {
        mTestInjector = injector;
    }
    private long mActivityCreateTime = 0;
    private long mJSStartTime = 0;
    private Gson mGson = new Gson();

    public interface PerformanceInjector {
        void onViewStarted(long time, String bundleName);
    }

    public void onActivityCreate(Context context, String bundlePath, String version) {
        mActivityCreateTime = System.currentTimeMillis();
    }

    public void onReactRootViewStart() {
    }

    public void onReactRootViewEnd() {
        mJSStartTime = System.currentTimeMillis();
    }

    public void onActivityViewAdded(Context context) {
        if (context == null) {
            return;
        }
        // Activity created at 1000, root view finished at 1800 and view added at 2500 give a
        // JARVIS_BUNDLE time of 1500 and a JARVIS_RN_RENDER_TIME of 700. A start hook that has not
        // run leaves its field at 0, so its duration is the whole current time.
        long now = System.currentTimeMillis();
        if (mTestInjector != null) {
            mTestInjector.onViewStarted((now - mActivityCreateTime), RNManager.getInstance().getComponentName());
        }

        buryInitTime(context, "JARVIS_BUNDLE", "" + (now - mActivityCreateTime));
        buryInitTime(context, "JARVIS_RN_RENDER_TIME", "" + (now - mJSStartTime));
    }

    /**
     * Built fresh on each call from device, OS, app and fixed platform fields; callers copy it
     * before adding their own keys.
     */
    private Map<String,String> getBaseBuryData(){
        Map<String,String> buryData = new HashMap<>();
        buryData.put("platform", "Android");
        buryData.put("device", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
        buryData.put("osVersion", android.os.Build.VERSION.RELEASE);
        buryData.put("jarvisPlatform", "RN");
        buryData.put("jarvisVersion", "1.1.4");
        buryData.put("appName", RNManager.getAppName());
        return buryData;
    }

    /**
     * @desc 打点：bundle基本信息
     */
    public void buryInitTime(Context context, String typeId, String loadingTime) {
        Map<String, String> vals = new HashMap<>(getBaseBuryData());
        vals.put("bundleName", RNManager.getInstance().getComponentName());
        vals.put("loadingTime", loadingTime);
        vals.put("loadingStatus", "Success");
        bury(context, typeId, vals);
    }

    /**
     * @desc 打点：RN页面耗时
     */
    public void buryRNPageTime(Context context, String componentName, String mFrom, String pageTime) {
        Map<String, String> vals = new HashMap<>(getBaseBuryData());
        vals.put("path", componentName);
        vals.put("module", mFrom);
        vals.put("time", pageTime);
        bury(context, "JARVIS_RN_PAGE_TIME", vals);
    }

    /**
     * @desc 打点
     */
    private void bury(Context context, String typeId, Map<String, String> vals) {
        RNUtils.log(TAG, "buryId: " + typeId + " vals: " + mGson.toJson(vals));
        if(context == null){
            RNUtils.log(TAG, typeId + " bury context = null");
            return;
        }
        // Sends typeId and the values serialized to JSON; an exception from building or making the
        // call is only logged, so it does not reach the caller.
        try {
            IntellijCall buryCall = IntellijCall.create("DataEmbedding", "open")
                    .put("typeId", typeId)
                    .put("vals", mGson.toJson(vals));
            buryCall.call(context);
        } catch (Exception e) {
            RNUtils.log(TAG, e.getMessage());
        }
    }

    public void buryBridge(Context context, String moduleName, ReadableMap params) {
    }

}
