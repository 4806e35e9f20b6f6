/*
 * Native module named ThirdCheckModule that gives JavaScript the status-bar height, a stored
 * scheme link, and a way to open this app's page in an installed app market or at a fallback URL.
 * The constructor registers the module as a lifecycle listener and stores the context both in an
 * instance field and in a static field. The static field lets the static sendEvent emit events
 * without a module reference, but only after a module has been constructed. Each host resume emits
 * a ScreenRevealed event to JavaScript. The scheme link lives in a static string that getSchemeUrl
 * reads and setSchemeUrl resets to empty.
 */
package com.lanvitor.android.androiddemo.module;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

/**
 * RN中调用本地方法：状态栏高度、scheme 链接、应用市场跳转
 */
public class ThirdCheckModule extends ReactContextBaseJavaModule implements LifecycleEventListener{

    public Context context = null;
    /**
     * Market package names, checked in this order by gotoMarket. Array order, not the order of the
     * caller's channel list, decides which installed market is chosen.
     */
    private String[] apkList = new String[]{"com.tencent.android.qqdownloader", "com.baidu.appsearch","com.qihoo.appstore","com.xiaomi.market","com.huawei.appmarket","com.oppo.market", "com.bbk.appstore"};
    private String[] activityList = new String[]{"com.tencent.pangu.link.LinkProxyActivity","com.baidu.appsearch.appcontent.TopicDetailActivity",
            "com.qihoo.appstore.distribute.SearchDistributionActivity", "com.xiaomi.market.ui.AppDetailActivity"};
    /**
     * Public and static so it can be assigned outside this module; JavaScript reads it with
     * getSchemeUrl and clears it with setSchemeUrl.
     */
    public static String schemeString = "";
    /**
     * Overwritten by each constructed module. The static sendEvent dereferences it, so it must be
     * set by a constructor first.
     */
    public static ReactApplicationContext reactApplicationContext = null;

    public ThirdCheckModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering here makes onHostResume fire each time the host Activity resumes.
        reactContext.addLifecycleEventListener(this);
        this.context = reactContext;
        reactApplicationContext = reactContext;
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // Exposed to JavaScript as the constant IsAndroid, which is always true on this side.
        constants.put("IsAndroid",true);
        return constants;
    }

    /**
     * 获取 状态栏的高度，px单位
     * @param callback 回调
     */
    @ReactMethod
    public void getStatusBarHeight(Callback callback) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no status_bar_height dimen, and in that
        // case the callback is never invoked.
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // getDimensionPixelSize converts the dimen to whole pixels for this screen, e.g. 24dp
            // on a 3x density screen gives 72.
            result = context.getResources().getDimensionPixelSize(resourceId);
            callback.invoke( result);
        }
    }

    @ReactMethod
    private void getSchemeUrl(Callback callback) {
        callback.invoke(schemeString);
    }

    /**
     * 清空全局schemeString
     */
    @ReactMethod
    private void setSchemeUrl() {
        schemeString= "";
    }

    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * 获取 RN 模块的名称, 上层业务根据这个名称来区分不同的 RN 模块
     * @return 名称
     */
    @Override
    public String getName() {
        return "ThirdCheckModule";
    }

    @Override
    public void onHostResume() {
        // An empty map is sent as the payload, so listeners only learn that the host resumed.
        WritableMap params = Arguments.createMap();
        // The cast holds because context is the ReactApplicationContext passed to the constructor.
        sendEvent((ReactContext) context,"ScreenRevealed",params);
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
    }

    @ReactMethod
    public void gotoMarket(String list, String pkgName, String url) {
        // An empty list skips straight to the URL fallback.
        if(!"".equals(list)){
            for (int i = 0; i < apkList.length; i++) {
                if (isAppInstalled(apkList[i])) {
                    // A channel matches when it is a substring of the market package name, e.g.
                    // market matches any package containing that text. An empty segment, as in
                    // a,,b, matches every installed market.
                    String[] channels = list.split(",");
                    for(int k=0; k < channels.length; k++){
                        if(apkList[i].indexOf(channels[k])!=-1){
                            // The first match opens the detail page and returns, so the fallback
                            // URL is not opened.
                            gotoDetail(apkList[i], pkgName);
                            return ;
                        }
                    }
                }
            }
        }
        // Fallback used when the list is empty or no installed market matches a channel; the url
        // is opened with ACTION_VIEW by whichever app handles it.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void gotoDetail(String marketPackageName, String pkgName) {
            Uri uri = Uri.parse("market://details?id="+pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(marketPackageName);
            context.startActivity(intent);
    }

    /**
     * 检测目标应用是否安装
     */
    private boolean isAppInstalled(String packageName) {
        android.content.pm.PackageManager manager = context.getPackageManager();
        boolean installed = false;
        try {
            // Only the thrown NameNotFoundException matters here.
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    /**
     * Static variant that emits a plain string payload; it relies on reactApplicationContext
     * having been set by a constructor.
     */
    public static void sendEvent(String eventName, String extra){
        reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName,extra);
    }

}
