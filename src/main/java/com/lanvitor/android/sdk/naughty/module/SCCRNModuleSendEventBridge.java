/*
 * Receives a request map from JavaScript, turns it into a router protocol string and sends the
 * router's result back to JavaScript as an event. moduleSendEvent pulls protocol, data and tag out
 * of the map. It then either hands them to parseProtocol at once or, when no activity is current,
 * waits for the next host resume that has one. parseProtocol runs the router call on the UI
 * thread, and its callback tags the result with the protocol and tag before posting it under the
 * shared event name.
 */
package com.lanvitor.android.sdk.naughty.module;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.util.MapUtil;
import com.lanvitor.android.sdk.naughty.util.PerformanceBuryManager;

import java.util.Map;

/**
 * 负责统一的Module事件转发
 */
public class SCCRNModuleSendEventBridge extends ReactContextBaseJavaModule {

    /**
     * Every router result is posted under this one event name, so results are told apart only by
     * the protocol and tag fields added to them.
     */
    private static final String EVENT = "SCCRNModuleEventEmitter";

    public SCCRNModuleSendEventBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void moduleSendEvent(ReadableMap json, final Callback callback) {
        PerformanceBuryManager.getInstance().buryBridge(getReactApplicationContext().getApplicationContext(), getName(), json);

        String protocol = "";
        if (json.hasKey("protocol")) {
            protocol = json.getString("protocol");
        }
        ReadableMap data;
        if (json.hasKey("data")) {
            data = json.getMap("data");
        } else {
            data = Arguments.createMap();
        }
        String tag = null;
        if (json.hasKey("tag")) {
            tag = json.getString("tag");
        }
        // A non-empty top-level tag wins; a missing or empty one falls back to data.tag. A tag
        // that is still null becomes an empty string, so the result map always gets a tag value.
        if (TextUtils.isEmpty(tag) && data != null && data.hasKey("tag")) {
            tag = data.getString("tag");
        }
        if (tag == null) {
            tag = "";
        }
        final String parameters = RNManager.transData(data);

        final Activity activity = getReactApplicationContext().getCurrentActivity();
        //如果不存在, 则监听，之后处理
        if (activity == null) {
            final String finalProtocol = protocol;
            final String finalTag = tag;
            // One-shot listener: it ignores resumes that still report no activity and removes
            // itself on the first resume that has one, so the request is handled at most once.
            getReactApplicationContext().addLifecycleEventListener(new LifecycleEventListener() {
                @Override
                public void onHostResume() {
                    Activity activity = getReactApplicationContext().getCurrentActivity();
                    if (activity != null) {
                        getReactApplicationContext().removeLifecycleEventListener(this);
                        parseProtocol(activity, finalProtocol, parameters, finalTag);
                    }
                }

                @Override
                public void onHostPause() {
                }

                @Override
                public void onHostDestroy() {
                }
            });
        } else {
            parseProtocol(activity, protocol, parameters, tag);
        }
    }

    private void parseProtocol(final Activity activity, final String protocol, final String parameters, final String tag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Router.parse(protocol + parameters).call(activity, new com.lanvitor.android.router.core.Callback() {
                    @Override
                    public void onResult(Map<String, Object> result) {
                        result.put("protocol", protocol);
                        result.put("tag", tag);
                        RNManager.getInstance().postEvent(EVENT, MapUtil.toWritableMap(result));
                    }
                });

            }
        });
    }

    @Override
    public String getName() {
        return "SCCRNModuleSendEventBridge";
    }
}
