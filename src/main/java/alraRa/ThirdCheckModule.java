/*
 * Gives JavaScript, under the name ThirdCheckModule, an IsAndroid constant and two screen
 * measurements: the virtual key height from ScreenUtil and the system status bar height. The
 * constructor registers the module for host lifecycle events and stores the context both per
 * instance and in a static field. The lifecycle handlers do no visible work.
 */
package alraRa;

import android.content.Context;
import android.support.annotation.Nullable;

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
 * RN–APP通信模块
 */

public class ThirdCheckModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    // 应用市场包名
    private String[] apkList = new String[]{
            "com.tencent.android.qqdownloader",
            "com.baidu.appsearch",
            "com.qihoo.appstore",
            "com.xiaomi.market",
            "com.huawei.appmarket",
            "com.oppo.market",
            "com.bbk.appstore"
    };
    // 应用市场详情页Activity
    private String[] activityList = new String[]{
            "com.tencent.pangu.link.LinkProxyActivity",
            "com.baidu.appsearch.appcontent.TopicDetailActivity",
            "com.qihoo.appstore.distribute.SearchDistributionActivity",
            "com.xiaomi.market.ui.AppDetailActivity",
    };
    public static String schemeString = "";

    public Context context;
    /**
     * Static, so each new instance replaces the value left by the previous one.
     */
    public static ReactApplicationContext reactApplicationContext;

    public ThirdCheckModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering makes React Native call onHostResume, onHostPause and onHostDestroy as the
        // host activity changes state.
        reactContext.addLifecycleEventListener(this);
        this.context = reactContext;
        reactApplicationContext = reactContext;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> params = new HashMap<>();
        params.put("IsAndroid", true);
        return params;
    }


    @Override
    public void onHostResume() {
        WritableMap params = Arguments.createMap();
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
    }

    @ReactMethod
    public void isNavigationBarExist(Callback callback) {
        ScreenUtil screenUtil = new ScreenUtil(getReactApplicationContext());
        // Hands JS the value of getVirtualKeyHeight rather than a boolean.
        callback.invoke(screenUtil.getVirtualKeyHeight());
    }

    @ReactMethod
    public void getStatusBarHeight(Callback callback) {
        // Looks up the framework dimen status_bar_height by name in the android package; an id of
        // 0 means it does not exist.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if(resourceId > 0){
            int statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            // The height is in pixels, not density-independent units; when the dimen is missing
            // the callback is never invoked, so JS gets no answer at all.
            callback.invoke(statusBarHeight);
        }
    }

    // 发送事件
    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // Emits params, which may be null, as a device event on the context passed in rather than
        // the stored one.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @Override
    public String getName() {
        // 定义对应的模块名
        return "ThirdCheckModule";
    }
}
