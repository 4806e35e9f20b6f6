/*
 * Keeps a registry of JavaScript bridges keyed by name and wires them into WebViews through a
 * Jockey. register and unRegister edit the registry. enableBridgeIn picks the bridge set for a
 * code, caches it in loadAllBridgeList and copies it into the active set loadBridgeList. It then
 * installs an intercept listener that attaches a handler when an event name matches an active
 * bridge. The Jockey is stored as a tag on the WebView, where the sendBridge overloads and
 * offBridge read it, so enableBridgeIn must run on a WebView before those. The active set, current
 * URL and current code are single fields shared by all WebViews, so they reflect the latest
 * enableBridgeIn call.
 */
package com.lanvitor.android.jarvis.webview.connectors;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.brirolio.Jockey;
import com.brirolio.JockeyCallback;
import com.brirolio.JockeyHandler;
import com.brirolio.JockeyImpl;
import com.lanvitor.android.jarvis.webview.R;
import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.callback.NativeToJsCallback;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui.LoadImageBridge;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewManager;
import com.lanvitor.android.jarvis.webview.core.widget.webview.JarvisWebview;
import com.lanvitor.android.jarvis.webview.core.widget.webview.listener.OnLoadUrlListener;
import com.lanvitor.android.jarvis.webview.util.GsonUtil;
import com.lanvitor.android.jarvis.webview.util.LogUtil;
import com.lanvitor.android.jarvis.webview.util.MyBitmapUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理JsBridge的类
 */

class JsBridgeProcessor {
    /**
     * Filled by register, keyed by nameOfBridge; a duplicate name replaces the earlier bridge.
     */
    private Map<String, JarvisWebviewJsBridge> bridgeList ;
    /**
     * Active set for the WebView enabled last. Each enableBridgeIn clears and refills it, and the
     * intercept listener, loadImage and offBridge all consult it.
     */
    private Map<String, JarvisWebviewJsBridge> loadBridgeList ;
    /**
     * Bridge sets per code. A code seen for the first time maps to the registry map itself, so
     * later register calls show through for it until offBridge stores a copy under that code.
     */
    private Map<String, Map<String, JarvisWebviewJsBridge>> loadAllBridgeList  ;
    private static final JsBridgeProcessor INSTANCE = new JsBridgeProcessor();
    /**
     * Same key enableBridgeIn uses when it stores the Jockey on the WebView.
     */
    private static int tag = R.id.jockey_tag;
    /**
     * Written by the load-URL listener of every enabled WebView, so it holds the URL most recently
     * reported by any of them. It is passed to bridges when they trigger.
     */
    private String mLoadUrl;
    private String mJarvisCode;

    public static JsBridgeProcessor getInstance() {
        return INSTANCE;
    }

    private JsBridgeProcessor() {
        bridgeList = new HashMap<>();
        loadBridgeList = new HashMap<>();
        loadAllBridgeList = new HashMap<>();
    }

    /**
     * Returns without any setup when jarvisCode is null or empty.
     */
    void enableBridgeIn(final String jarvisCode, JarvisWebview webview, WebViewClient webViewClient, final JarvisWebviewFragment jarvisWebviewFragment) {
        if (TextUtils.isEmpty(jarvisCode)) {
            return;
        }
        final Jockey jockey = JockeyImpl.getDefault();
        jockey.setWebViewClient(webViewClient);
        jockey.configure(webview);
        jarvisWebviewFragment.setJockey(jockey);
        webview.setOnLoadUrlListener(new OnLoadUrlListener() {
            @Override
            public void onChange(String url) {
                mLoadUrl = url;
            }
        });
        mJarvisCode = jarvisCode;
        // Clearing first keeps bridges from the previously enabled code out of this one.
        loadBridgeList.clear();
        Map<String, JarvisWebviewJsBridge> map = loadAllBridgeList.get(jarvisCode);
        // Example: the first call for code A copies the registry and caches it for A. If offBridge
        // then removes bridge X while A is current, the next call for A loads the cached set
        // without X.
        if (map == null) {
            loadBridgeList.putAll(bridgeList);
            loadAllBridgeList.put(jarvisCode, bridgeList);
        } else {
            loadBridgeList.putAll(map);
        }
        jockey.setOnInterceptEventListener(new Jockey.OnInterceptEventListener() {
            @Override
            public boolean onIntercept(final String bridgeName) {
                final JarvisWebviewJsBridge jarvisBridge = loadBridgeList.get(bridgeName);
                if (jarvisBridge == null) {
                    return false;
                }
                if (TextUtils.isEmpty(jarvisBridge.nameOfBridge())) {
                    return false;
                }
                if (!jarvisBridge.nameOfBridge().equals(bridgeName))
                    return false;
                jockey.on(bridgeName, new JockeyHandler() {
                    @Override
                    protected void doPerform(final Map<Object, Object> obj,
                                             OnCompletedListener onCompletedListener) {
                        LogUtil.instance().e("bridgeName: " + bridgeName + " ");
                        Activity activity = JarvisWebviewManager.getActivity(jarvisWebviewFragment);
                        if (activity != null) {
                            BuriedPointHelper.addBridgeBuriedPoint(activity, bridgeName, obj);
                        }
                        // A fromType of String passes obj.toString() as is. Any other type goes
                        // through a Gson round trip: a map {width=2} becomes the JSON {"width":2},
                        // which is then parsed into fromType.
                        Type toType = jarvisBridge.getToType();
                        Type fromType = jarvisBridge.getFromType();
                        // Wraps Jockey's completion listener so the bridge's reply is handled
                        // according to its toType.
                        JsToNativeCallBack callBack = new JsToNativeCallBack(onCompletedListener, toType);
                        if (fromType == String.class) {
                            jarvisBridge.onTriggered(jarvisWebviewFragment, mLoadUrl, obj.toString(), callBack);
                        } else {
                            jarvisBridge.onTriggered(jarvisWebviewFragment, mLoadUrl, GsonUtil.getGson().fromJson(GsonUtil.getGson().toJson(obj),fromType), callBack);
                        }
                    }
                });
                return true;
            }
        });

        // Required for the sendBridge overloads and offBridge to find this Jockey later.
        webview.setTag(R.id.jockey_tag, jockey);
    }

    /**
     * The reply map reaches the callback unchanged when its toType is String; otherwise it is
     * converted to toType through Gson first.
     */
    void sendBridge(WebView webview, final String bridgeName, Map<String, Object> args, final NativeToJsCallback nativeToJsCallback) {
        Jockey jockey = (Jockey) webview.getTag(tag);
        jockey.send(bridgeName, webview, args, new JockeyCallback() {
            @Override
            public void call(Map<Object, Object> obj) {
                Type toType = nativeToJsCallback.getToType();
                if (toType == String.class) {
                    nativeToJsCallback.onCallBack(bridgeName, obj);
                } else {
                    GsonUtil.getGson().fromJson(GsonUtil.getGson().toJson(obj),toType);
                    nativeToJsCallback.onCallBack(bridgeName, GsonUtil.getGson().fromJson(GsonUtil.getGson().toJson(obj),toType));
                }
            }
        });
    }

    /**
     * Same reply handling as the overload above, but no argument map is sent.
     */
    void sendBridge(WebView webview, final String bridgeName, final NativeToJsCallback nativeToJsCallback) {
        Jockey jockey = (Jockey) webview.getTag(tag);
        jockey.send(bridgeName, webview, new JockeyCallback() {
            @Override
            public void call(Map<Object, Object> obj) {
                Type toType = nativeToJsCallback.getToType();
                if (toType == String.class) {
                    nativeToJsCallback.onCallBack(bridgeName, obj);
                } else {
                    GsonUtil.getGson().fromJson(GsonUtil.getGson().toJson(obj),toType);
                    nativeToJsCallback.onCallBack(bridgeName, GsonUtil.getGson().fromJson(GsonUtil.getGson().toJson(obj),toType));
                }
            }
        });
    }

    /**
     * No reply callback is given to Jockey, so any answer from the page is not handled here.
     */
    void sendBridge(WebView webview, final String bridgeName) {
        Jockey jockey = (Jockey) webview.getTag(tag);
        jockey.send(bridgeName, webview);
    }

    void sendBridge(WebView webview, final String bridgeName, Map<String, Object> args) {
        Jockey jockey = (Jockey) webview.getTag(tag);
        jockey.send(bridgeName, webview, args);
    }

    /**
     * Null is ignored and an empty name throws RuntimeException. Only the registry changes, so a
     * WebView that is already enabled keeps its active set until the next enableBridgeIn.
     */
    void register(JarvisWebviewJsBridge jarvisWebViewBridge) {
        if (jarvisWebViewBridge == null) {
            return;
        }
        if (TextUtils.isEmpty(jarvisWebViewBridge.nameOfBridge())) {
            throw new RuntimeException("bridgeName is empty");
        }
        bridgeList.put(jarvisWebViewBridge.nameOfBridge(), jarvisWebViewBridge);
    }

    /**
     * Null or unnamed bridges are ignored.
     */
    void unRegister(JarvisWebviewJsBridge jarvisWebViewBridge) {
        if (jarvisWebViewBridge == null) {
            return;
        }
        if (TextUtils.isEmpty(jarvisWebViewBridge.nameOfBridge())) {
            return;
        }
        bridgeList.remove(jarvisWebViewBridge.nameOfBridge());
    }

    void loadImage(Context context, ImageView imageView, String url, String scheme){
        // Finds the image bridge only if it is in the active set under the fixed key
        // LoadImageBridge; the stored object must be a LoadImageBridge or the cast throws.
        LoadImageBridge jarvisBridge = (LoadImageBridge) loadBridgeList.get("LoadImageBridge");
        if(jarvisBridge != null){
            jarvisBridge.loadImage(context,imageView,url,scheme);
        }else{//说明未开启
            MyBitmapUtil.getInstance().disPlay(imageView,url);//直接采用下游加载方式进行图片展示
        }
    }

    /**
     * Drops the cached set, so the next enableBridgeIn for that code starts again from the
     * registry.
     */
    void unRegisterJarvis(String jarvisCode) {
        loadAllBridgeList.remove(jarvisCode);
    }


    /**
     * Detaches the Jockey handler, then removes the bridge from the active set. It saves a copy of
     * that set under the code from the latest enableBridgeIn, so the removal persists when that
     * code is enabled again.
     */
    void offBridge(WebView webView, String bridgeName) {
        // Does nothing unless the webview is tagged with a Jockey.
        if (webView == null) {
            return;
        }
        Jockey jockey = (Jockey) webView.getTag(tag);
        if (jockey == null) {
            return;
        }
        jockey.off(bridgeName);
        JarvisWebviewJsBridge bridge = loadBridgeList.get(bridgeName);
        if (bridge == null) {
            return;
        }
        if (TextUtils.isEmpty(bridge.nameOfBridge())) {
            return;
        }
        if (!TextUtils.equals(bridgeName, bridge.nameOfBridge())) {
            return;
        }
        loadBridgeList.remove(bridge.nameOfBridge());
        // 存副本，loadBridgeList 会在下次 enableBridgeIn 时被清空
        loadAllBridgeList.put(mJarvisCode, new HashMap<>(loadBridgeList));
    }

    /**
     * Returns a copy, so callers cannot change the registry through it.
     */
    Map<String, JarvisWebviewJsBridge> getBridgeMap() {
        return new HashMap<>(bridgeList);
    }
}
