/*
 * Singleton front for bridges. Registration is routed by runtime type to LocalBridgeProcessor or
 * JsBridgeProcessor. Unregistering, enabling, sending events, image loading and bridge lookup are
 * passed to the JsBridgeProcessor singleton, with enableBridgeIn also enabling the local
 * processor. It holds no state besides its own instance.
 */
package com.lanvitor.android.jarvis.webview.connectors;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lanvitor.android.jarvis.webview.bridge.Bridge;
import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewLocalBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.NativeToJsCallback;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.core.widget.webview.JarvisWebview;

import java.util.Map;

public class BridgeProcessor {

    /**
     * Created lazily by getInstance, which checks again inside the class lock so only one instance
     * is constructed.
     */
    private static BridgeProcessor INSTANCE;

    public static BridgeProcessor getInstance() {
        if (INSTANCE == null) {
            synchronized (BridgeProcessor.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BridgeProcessor();
                }
            }
        }
        return INSTANCE;
    }



    /**
     * 按类型把 bridge 交给本地或 JS 的处理器注册
     *
     * @param bridge
     */
    void registerBridge(Bridge bridge) {
        // Null is ignored, and a bridge that is neither a local nor a JS bridge is dropped without
        // being registered.
        if (bridge == null) {
            return;
        }
        if (bridge instanceof JarvisWebviewLocalBridge) {
            LocalBridgeProcessor.getInstance().register((JarvisWebviewLocalBridge) bridge);
        } else if (bridge instanceof JarvisWebviewJsBridge) {
            JsBridgeProcessor.getInstance().register((JarvisWebviewJsBridge) bridge);
        }
    }


    /**
     * Only JS bridges are unregistered; for a local bridge or null no instanceof check passes and
     * nothing happens.
     */
    void unRegisterBridge(Bridge bridge) {
        if (bridge instanceof JarvisWebviewJsBridge) {
            JsBridgeProcessor.getInstance().unRegister((JarvisWebviewJsBridge) bridge);
        }
    }

    public void enableBridgeIn(String bridgeIn,
                               JarvisWebview webView,
                               WebViewClient webViewClient,
                               JarvisWebviewFragment webViewFragment) {
        // The JS side is enabled for the given webview, client and fragment before the local
        // processor, which takes no arguments.
        JsBridgeProcessor.getInstance().enableBridgeIn(bridgeIn, webView, webViewClient, webViewFragment);
        LocalBridgeProcessor.getInstance().enableBridgeIn();
    }


    public void closeJarvis(String bridgeIn) {
        JsBridgeProcessor.getInstance().unRegisterJarvis(bridgeIn);
    }

    /**
     * The four sendBridge overloads differ only in whether a parameter map and a native callback
     * are passed along.
     */
    public void sendBridge(WebView webView, String eventName, Map<String, Object> map, NativeToJsCallback javaHandler) {
        JsBridgeProcessor.getInstance().sendBridge(webView, eventName, map, javaHandler);
    }

    public void sendBridge(WebView webView, String eventName, Map<String, Object> map) {
        JsBridgeProcessor.getInstance().sendBridge(webView, eventName, map);
    }

    public void sendBridge(WebView webView, String eventName) {
        JsBridgeProcessor.getInstance().sendBridge(webView, eventName);
    }

    public void sendBridge(WebView webView, String eventName, NativeToJsCallback javaHandler) {
        JsBridgeProcessor.getInstance().sendBridge(webView, eventName, javaHandler);
    }

    public void loadImage(Context context, ImageView imageView, final String imageUrl, String defaultId) {
        JsBridgeProcessor.getInstance().loadImage(context, imageView, imageUrl, defaultId);
    }

    public void offBridge(WebView webView, String bridgeId) {
        JsBridgeProcessor.getInstance().offBridge(webView, bridgeId);
    }

    /**
     * The map comes from JsBridgeProcessor, so it holds JS bridges only.
     */
    public Map<String, JarvisWebviewJsBridge> getBridgeMap() {
        return JsBridgeProcessor.getInstance().getBridgeMap();
    }

}
