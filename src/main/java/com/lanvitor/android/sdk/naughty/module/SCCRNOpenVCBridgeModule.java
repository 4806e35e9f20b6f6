/*
 * Opens a page for a protocol string from JS. openVC takes "protocol" and "data" from the message
 * and passes them, along with the callback, to RNManager.mergeProtocolData for the current
 * activity. When no activity is current, a lifecycle listener keeps the request and replays it on
 * a later host resume. openVC is static so SCCRNPopAndPushVCBridge can call it with its own
 * context.
 */
package com.lanvitor.android.sdk.naughty.module;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.lanvitor.android.sdk.naughty.RNManager;

/**
 * <p>
 * 打开 VC
 */
public class SCCRNOpenVCBridgeModule extends ReactContextBaseJavaModule {
    public SCCRNOpenVCBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void OpenVCBridge(ReadableMap message, final Callback successBack) {
        final ReactApplicationContext context = getReactApplicationContext();
        openVC(context, message, successBack);
    }

    public static void openVC(final ReactApplicationContext context, ReadableMap message, final Callback successBack) {
        // A missing key gives protocol "" and data as an empty map.
        String protocol = message.hasKey("protocol") ? message.getString("protocol") : "";
        ReadableMap data = message.hasKey("data") ? message.getMap("data") : Arguments.createMap();

        final Activity currentActivity = context.getCurrentActivity();
        if (currentActivity == null) {
            // 没有当前页面时等到页面恢复后再打开
            context.addLifecycleEventListener(new ReactNativeTriggleNativeBridge(
                    context, successBack, protocol, data));
        } else {
            RNManager.mergeProtocolData(currentActivity, protocol, data, successBack);
        }
    }

    @Override
    public String getName() {
        return "SCCRNOpenVCBridge";
    }


    /**
     * Holds one deferred open request until an activity is available again.
     */
    private static class ReactNativeTriggleNativeBridge implements LifecycleEventListener {

        private ReactApplicationContext reactApplicationContext;
        private Callback callback;
        private String protocol;
        private ReadableMap data;


        public ReactNativeTriggleNativeBridge(ReactApplicationContext reactApplicationContext, Callback callback, String protocol, ReadableMap data) {
            this.reactApplicationContext = reactApplicationContext;
            this.callback = callback;
            this.protocol = protocol;
            this.data = data;
        }

        @Override
        public void onHostResume() {
            Activity currentActivity = reactApplicationContext.getCurrentActivity();
            // A resume without an activity leaves the listener registered for the next resume.
            if (currentActivity != null) {
                // The listener is removed before dispatching, so the deferred request runs at most
                // once.
                reactApplicationContext.removeLifecycleEventListener(this);
                RNManager.mergeProtocolData(currentActivity, protocol, data, callback);
            }
        }

        @Override
        public void onHostPause() {

        }

        @Override
        public void onHostDestroy() {

        }
    }
}
