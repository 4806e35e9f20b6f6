/*
 * Handles the "moduleHandler" JS bridge call, sending each request down one of three paths in
 * onTriggered. When the protocol item names a module, the call goes to the router as a
 * RouteIntent, and the router's result map is passed straight to the JS callback. When there is no
 * module name, interceptEvent checks the protocol URL against four built-in actions and runs the
 * matching handler. Those handlers reply by setting a result on the JarvisWebviewData, which wraps
 * the same callback. Any other URL is handed to the router, with the request data appended as a
 * query string. The handlers are created lazily and cached, so per-handler state such as the video
 * consent flag lasts for this bridge's lifetime.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.module;

import android.app.Activity;
import android.text.TextUtils;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewSystemsHandler;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.model.JarvisWebviewData;
import com.lanvitor.android.jarvis.webview.bridge.model.ProtocolItem;
import com.lanvitor.android.router.core.QueryString;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewManager;
import com.lanvitor.android.jarvis.webview.util.LogUtil;
import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.RouteIntent;
import com.lanvitor.android.router.core.Router;

import java.util.List;
import java.util.Map;

/**
 * Jarvis Module 事件处理
 *
 */
public class ModuleHandlerBridge extends JarvisWebviewJsBridge<ProtocolItem, Map<String, Object>> {
    private static final String MODULE_HANDLER = "moduleHandler";

    /**
     * These are matched against the text after "://" in the protocol URL, so the scheme itself is
     * ignored.
     */
    private static final String ACTION_DEVICES = "open/wirelessDeviceData";
    private static final String ACTION_PLAY_VIDEO = "open/wirelessCheckPlayVideo";
    private static final String ACTION_COPY = "open/wirelessCopy";
    private static final String ACTION_OPEN_SYSTEM_BROWSER = "open/systemUrl";

    private JarvisWebviewSystemsHandler mInterceptPlayVideoHandler;
    private JarvisWebviewSystemsHandler mNetWorkHandler;
    private JarvisWebviewSystemsHandler mCopyHandler;
    private JarvisWebviewSystemsHandler mSystemUrlHandler;

    /**
     * Returns true only when the action matched and a handler was run; false sends the caller on
     * to generic routing.
     */
    private boolean interceptEvent(JarvisWebviewFragment jarvisWebviewFragment, String url, JarvisWebviewData<Map, Map> data) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String[] strArr = url.split("://");
        // A URL with no "://" has no action part to match.
        if (strArr.length <= 1) {
            return false;
        }

        String action = strArr[1];
        switch (action) {
            case ACTION_DEVICES:
                // Each handler is built on first use and reused after that.
                if (mNetWorkHandler == null) {
                    mNetWorkHandler = new NetworkStateHandler();
                }
                mNetWorkHandler.dealEvent(jarvisWebviewFragment, data);
                break;

            case ACTION_PLAY_VIDEO:
                if (mInterceptPlayVideoHandler == null) {
                    mInterceptPlayVideoHandler = new InterceptPlayVideoHandler();
                }
                mInterceptPlayVideoHandler.dealEvent(jarvisWebviewFragment, data);
                break;

            case ACTION_COPY:
                if (mCopyHandler == null) {
                    mCopyHandler = new CopyHandler();
                }
                mCopyHandler.dealEvent(jarvisWebviewFragment, data);
                break;
            case ACTION_OPEN_SYSTEM_BROWSER:
                if (mSystemUrlHandler == null) {
                    mSystemUrlHandler = new SystemUrlHandler();
                }
                mSystemUrlHandler.dealEvent(jarvisWebviewFragment, data);
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public String nameOfBridge() {
        return MODULE_HANDLER;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onTriggered(JarvisWebviewFragment jarvisWebviewFragment, String whereFrom, ProtocolItem protocolItem, final JsToNativeCallBack<Map<String, Object>> callback) {
        // If either is missing the call ends silently and the JS callback is never invoked.
        List<Integer> routerCallBackList = jarvisWebviewFragment.getRouterCallBackList();
        Activity activity = JarvisWebviewManager.getActivity(jarvisWebviewFragment);

        if (routerCallBackList == null || activity == null) {
            return;
        }
        String url = protocolItem.getProtocol();
        Map data = protocolItem.getData();
        // Raw types let the ProtocolItem's map and typed callback fit the handlers'
        // JarvisWebviewData<Map, Map> signature.
        JarvisWebviewData jarvisWebviewData = new JarvisWebviewData(data, callback);
        // A module name takes priority, and in that case the protocol URL is not examined at all.
        if (!TextUtils.isEmpty(protocolItem.getModuleName())) {
            if (!TextUtils.isEmpty(protocolItem.getModuleSelector())) {
                RouteIntent intent = RouteIntent.createWithParams(protocolItem.getModuleName(), protocolItem.getModuleSelector(), data);
                Router.parse(intent).call(activity, new Callback() {
                    @Override
                    public void onResult(Map<String, Object> result) {
                        callback.callBack(result);
                    }
                });
            } else {
                // Without a selector the module is called with "open".
                RouteIntent intent = RouteIntent.createWithParams(protocolItem.getModuleName(), "open", data);
                Router.parse(intent).call(activity, new Callback() {
                    @Override
                    public void onResult(Map<String, Object> result) {
                        callback.callBack(result);
                    }
                });
            }
        } else if (!interceptEvent(jarvisWebviewFragment, url, jarvisWebviewData)) {
            // When the module name and the URL are both empty, there is nothing to route and no
            // callback is made.
            if (TextUtils.isEmpty(url)) {
                return;
            }

            try {
                // With null or empty data, the URL is routed exactly as given.
                if (data == null || data.size() <= 0) {
                    Router.parse(url).call(activity, new Callback() {
                        @Override
                        public void onResult(Map<String, Object> result) {
                            callback.callBack(result);
                        }
                    });
                } else {
                    String query = QueryString.toFormString(data, null);
                    boolean hasQueryParam = url.contains("?");
                    if (hasQueryParam) {
                        Router.parse(url + "&" + query).call(activity, new Callback() {
                            @Override
                            public void onResult(Map<String, Object> result) {
                                callback.callBack(result);
                            }
                        });
                    } else {
                        Router.parse(url + "?" + query).call(activity, new Callback() {
                            @Override
                            public void onResult(Map<String, Object> result) {
                                callback.callBack(result);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // A parse or call failure is only logged, and the callback is not invoked.
                LogUtil.instance().e("ModuleHandlerBridge", e.getMessage());
            }
        }
    }
}
