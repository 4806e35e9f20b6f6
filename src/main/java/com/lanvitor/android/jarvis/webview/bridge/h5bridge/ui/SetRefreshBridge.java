/*
 * Lets the page drive the fragment's refresh control through an untyped map. The "show" key turns
 * the control on or off along with a protocol, and the "action" key starts or ends a refresh. The
 * two keys are read independently, so one call can do both, and a value of the wrong type for its
 * key is ignored.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.FragmentUtil;

import java.util.Map;

/**
 * description：H5 control the refresh button<br/>
 * H5 control loading status
 */
public class SetRefreshBridge extends JarvisWebviewJsBridge<Map, Map> {
    private static final String BRIDGE_NAME = "JarvisSetRefreshEnable";
    private static final String SHOW = "show";
    private static final String PROTOCOL = "protocol";
    private static final String ACTION = "action";

    @Override
    public String nameOfBridge() {
        return BRIDGE_NAME;
    }

    @Override
    public void onTriggered(JarvisWebviewFragment webviewFragment, String originName, Map param, JsToNativeCallBack<Map> callBack) {
        if (!FragmentUtil.isFragmentAlive(webviewFragment)) {
            return;
        }
        Object showObj = param.get(SHOW);
        Object protocolObj = param.get(PROTOCOL);
        // A missing or non-string protocol becomes an empty string rather than null.
        String protocol = "";
        if (protocolObj instanceof String) {
            protocol = (String) protocolObj;
        }
        // Only a real Boolean counts; a string such as "true" leaves the refresh status untouched.
        // Every update from this bridge passes the fixed mode DEFINE_PROTOCOL.
        if (showObj instanceof Boolean) {
            webviewFragment.updateRefreshStatus((boolean) showObj, protocol, "DEFINE_PROTOCOL");
        }
        /*
          执行刷新
         */
        Object action = param.get(ACTION);
        if (action instanceof String) {
            String actionStr = (String) action;
            // Only the exact strings "start" and "end" act; any other action is ignored.
            if ("start".equals(actionStr)) {
                webviewFragment.startRefresh();
            } else if ("end".equals(actionStr)) {
                webviewFragment.endRefresh();
            }
        }
    }
}
