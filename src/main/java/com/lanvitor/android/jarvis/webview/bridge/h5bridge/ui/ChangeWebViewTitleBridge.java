/*
 * Handles the JarvisChangeWebViewTitle call from the page by passing the received title-bar centre
 * model to the fragment's navigation instruction through changeTitle. The call ends with no change
 * if the fragment is no longer alive or has no navigation instruction.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarCenter;
import com.lanvitor.android.jarvis.webview.connectors.NavigationInstruction;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.FragmentUtil;

public final class ChangeWebViewTitleBridge extends JarvisWebviewJsBridge<TitleBarCenter, Void> {
    /**
     * Returned by nameOfBridge as this bridge's name.
     */
    private static final String SET_WEBVIEW_TITLE_BRIDGE = "JarvisChangeWebViewTitle";

    @Override
    public void onTriggered(JarvisWebviewFragment webviewFragment, String originName, TitleBarCenter param, JsToNativeCallBack<Void> callBack) {
        if (!FragmentUtil.isFragmentAlive(webviewFragment)) {
            return;
        }
        NavigationInstruction navigationInstruction = webviewFragment.getNavigationInstruction();
        if (navigationInstruction == null) {
            return;
        }
        // Forces the model to enabled whatever the page sent, so changeTitle always receives an
        // enabled title.
        param.setEnable(true);
        navigationInstruction.changeTitle(param);
    }

    @Override
    public String nameOfBridge() {
        return SET_WEBVIEW_TITLE_BRIDGE;
    }
}
