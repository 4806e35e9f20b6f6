package com.lanvitor.android.sdk.naughty.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.lanvitor.android.sdk.naughty.RNManager;

/**
 * <p>
 * 分享：把 RN 的分享请求交给 app（RNManager.Interface.toShare）
 */
public class SCCRNShareBridgeModule extends ReactContextBaseJavaModule {

    public SCCRNShareBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * @param message {imgUrl, title, linkUrl, content}; a missing key is passed on as null
     */
    @ReactMethod
    public void share(ReadableMap message, Callback callback) {
        // The activity is null when none is current, and it is passed on as is.
        RNManager.toShare(getCurrentActivity(), optString(message, "imgUrl"), optString(message, "title"),
                optString(message, "linkUrl"), optString(message, "content"), callback);
    }

    private static String optString(ReadableMap map, String key) {
        // The key is checked first because getString on a missing key throws. Explicit null values
        // also become null.
        return map.hasKey(key) && !map.isNull(key) ? map.getString(key) : null;
    }

    @Override
    public String getName() {
        return "SCCRNShareBridge";
    }
}
