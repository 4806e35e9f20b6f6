package com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarButton;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarIndexBean;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarStyleBean;
import com.lanvitor.android.jarvis.webview.connectors.NavigationInstruction;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewManager;
import com.lanvitor.android.jarvis.webview.util.FragmentUtil;
import com.lanvitor.android.jarvis.webview.util.GsonUtil;

import java.util.Map;

/**
 * The page changes the navigation bar: updateButton (a TitleBarButton), deleteButton (a
 * TitleBarIndexBean), JarvisChangeTitleBarStyle (a TitleBarStyleBean), and
 * JarvisH5PopGestureRecognizer {enable} whether back goes to the page first.
 */
public class NavigationBarBridge extends JarvisWebviewJsBridge<Map, Map> {

    private final String mName;

    public NavigationBarBridge(String name) {
        mName = name;
    }

    @Override
    public String nameOfBridge() {
        return mName;
    }

    @Override
    public void onTriggered(JarvisWebviewFragment fragment, String whereFrom, Map param, JsToNativeCallBack<Map> callBack) {
        NavigationInstruction navigation = fragment.getNavigationInstruction();
        // Returns without answering, so the page's callback never fires when the fragment is gone
        // or has no navigation.
        if (!FragmentUtil.isFragmentAlive(fragment) || navigation == null) {
            return;
        }
        // Param goes back to JSON so Gson can rebuild it as the bean each action expects.
        String json = GsonUtil.getGson().toJson(param);
        switch (mName) {
            case "updateButton":
                navigation.updateButtons(GsonUtil.getGson().fromJson(json, TitleBarButton.class));
                break;
            case "deleteButton":
                navigation.deleteButton(GsonUtil.getGson().fromJson(json, TitleBarIndexBean.class));
                break;
            case "JarvisChangeTitleBarStyle":
                navigation.changeTitleStyle(GsonUtil.getGson().fromJson(json, TitleBarStyleBean.class));
                break;
            default:
                // Only an explicit false disables; a missing or non-boolean enable counts as true.
                // The value is set on JarvisWebviewManager, not on this fragment.
                JarvisWebviewManager.setmH5PopGestureRecognizer(!Boolean.FALSE.equals(param.get("enable")));
                break;
        }
        // Answers only after the change is made.
        callBack.callBack(null);
    }
}
