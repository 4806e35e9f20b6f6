/*
 * Keeps static, parallel stacks of registered ITowerEmulation instances and their WebViews, and
 * treats the most recently added pair as current. onCreate pushes a pair and subscribes the
 * current emulation to the "SCCWebImageCapture" event. When that event fires, TowerBridge turns
 * its parameters into a router protocol, which is dispatched with the current WebView's context;
 * the router's result goes back through the emulation's setResult. onDestroy pops the current
 * pair, so onCreate and onDestroy calls must nest in last-in, first-out order to keep the two
 * lists aligned.
 */
package com.lanvitor.sdk.webv.capture;

import android.util.Log;
import android.webkit.WebView;

import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.sdk.webv.capture.tower.TowerBridge;
import com.lanvitor.sdk.webv.capture.tower.interfaces.ITowerEmulation;
import com.lanvitor.sdk.webv.capture.tower.interfaces.SubscribeCallback;

import java.util.ArrayList;
import java.util.Map;

public class CaptureTowerPlugin {
    private final static String TAG = "CaptureTowerPlugin";
    /**
     * The emulation and WebView added by the same onCreate call sit at the same index; 4 is only
     * the initial capacity.
     */
    private static final ArrayList<ITowerEmulation> sITowerEmulationArray = new ArrayList<>(4);
    private static final ArrayList<WebView> sWebViewArray = new ArrayList<>(4);

    public static void onCreate(WebView webView, ITowerEmulation emulation) {
        // The emulation is initialised before it is pushed and subscribed, so any state its
        // onCreate sets up already exists when subscribe is called on it.
        emulation.onCreate();
        sITowerEmulationArray.add(emulation);
        sWebViewArray.add(webView);
        initSubscribe();
    }

    private static void initSubscribe() {
        if (sITowerEmulationArray.isEmpty()) {
            Log.e(TAG, "请正确注册ITowerSubscribe");
            return;
        }
        if (getCurrentWebView() == null) {
            Log.e(TAG, "请正确注册ITowerSubscribe");
            return;
        }

        subscribe("SCCWebImageCapture", new SubscribeCallback() {
            @Override
            public void call(Map<String, String> parameter) {
                // The WebView is looked up when the event fires, not at subscribe time, so a
                // capture uses whichever page is on top then; with none registered, the event is
                // ignored.
                if (getCurrentWebView() == null) {
                    return;
                }
                Router.parse(TowerBridge.constructProcotolByBridge("SCCWebImageCapture", parameter))
                        .call(getCurrentWebView().getContext(), new Callback() {
                            @Override
                            public void onResult(Map<String, Object> result) {
                                // The result goes to whichever emulation is current when the
                                // router answers, which is a different one if another page was
                                // created in the meantime.
                                setResult("SCCWebImageCapture", result);
                            }
                        });
            }
        });
    }

    private static void subscribe(String event, SubscribeCallback callback) {
        ITowerEmulation emulation = getCurrentITowerEmulation();
        if (emulation != null) {
            emulation.subscribe(event, callback);
        } else {
            Log.e(TAG, "请正确注册ITowerSubscribe");
        }
    }

    private static void setResult(String event, Map<String, Object> objMap) {
        ITowerEmulation emulation = getCurrentITowerEmulation();
        if (emulation != null) {
            emulation.setResult(event, objMap);
        } else {
            Log.e(TAG, "请正确注册ITowerSubscribe");
        }
    }

    public static void onDestroy() {
        ITowerEmulation emulation = getCurrentITowerEmulation();
        if (emulation != null) {
            emulation.onDestroy();
            sITowerEmulationArray.remove(emulation);
        }
        // ArrayList.remove(Object) removes the first equal entry; with an empty list the current
        // WebView is null and nothing is removed.
        sWebViewArray.remove(getCurrentWebView());
    }

    public static ITowerEmulation getCurrentITowerEmulation() {
        if (sITowerEmulationArray.isEmpty()) {
            return null;
        }
        // The last element is the most recently created page, which is treated as current.
        return sITowerEmulationArray.get(sITowerEmulationArray.size() - 1);
    }

    public static WebView getCurrentWebView() {
        if (sWebViewArray.isEmpty()) {
            return null;
        }
        return sWebViewArray.get(sWebViewArray.size() - 1);
    }
}
