package com.lanvitor.android.jarvis.webview.bridge.h5bridge.vc;

import android.app.Activity;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarButton;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarButtonItem;
import com.lanvitor.android.jarvis.webview.connectors.NavigationInstruction;
import com.lanvitor.android.jarvis.webview.util.FragmentUtil;
import com.lanvitor.android.jarvis.webview.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The page controls its container: action ShowShare / onHideSubRight shows or hides the share
 * button, showBack / hideBack the back button, close closes the page. Answered at once.
 */
public class ControlWebVCBridge extends JarvisWebviewJsBridge<Map, Map> {

    @Override
    public String nameOfBridge() {
        return "ControlWebVCBridge";
    }

    @Override
    public void onTriggered(JarvisWebviewFragment fragment, String whereFrom, Map param, JsToNativeCallBack<Map> callBack) {
        // Answers before any check, so the page hears back even when the action is unknown or the
        // fragment is gone.
        callBack.callBack(null);
        Object action = param.get("action");
        NavigationInstruction navigation = fragment.getNavigationInstruction();
        // An action that is not a String, like a missing one, does nothing.
        if (!FragmentUtil.isFragmentAlive(fragment) || navigation == null || !(action instanceof String)) {
            return;
        }
        switch ((String) action) {
            case "ShowShare":
                // Share sits at position "1" of tailMode, which onHideSubRight removes, so the two
                // must stay in step.
                navigation.updateButtons(button("tailMode", "分享", "1", "shareClick"));
                break;
            case "onHideSubRight":
                navigation.deleteButton("tailMode", "1");
                break;
            case "showBack":
                // Back uses position "0" of leadMode, the same pair hideBack removes.
                navigation.updateButtons(button("leadMode", "返回", "0", "backOldClick"));
                break;
            case "hideBack":
                navigation.deleteButton("leadMode", "0");
                break;
            case "close":
                Activity activity = fragment.getActivity();
                activity.finish();
                break;
            default:
                break;
        }
    }

    private static TitleBarButton button(String mode, String title, String position, String action) {
        TitleBarButton button = new TitleBarButton();
        button.setMode(mode);
        button.setEnable(true);
        List<TitleBarButtonItem> items = new ArrayList<>();
        // The action name is turned into a protocol by StringUtil.getProtocol before it goes on
        // the button.
        items.add(new TitleBarButtonItem(title, null, position, StringUtil.getProtocol(action)));
        button.setBtn(items);
        return button;
    }
}
