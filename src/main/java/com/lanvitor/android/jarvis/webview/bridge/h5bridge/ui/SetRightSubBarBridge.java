/*
 * Shows or hides the share button in slot "1" of the trailing title-bar area at the page's
 * request. When show equals "1", a one-item button group is built from the page's title, image URL
 * and colour, with a protocol made from shareClick, and passed to updateButtons. Any other show
 * value, null included, deletes slot "1" in tailMode. A fragment that is no longer alive, or a
 * missing navigation instruction, ends the call with no change.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui;

import android.text.TextUtils;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarButton;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarButtonItem;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarItem;
import com.lanvitor.android.jarvis.webview.connectors.NavigationInstruction;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.FragmentUtil;
import com.lanvitor.android.jarvis.webview.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SetRightSubBarBridge extends JarvisWebviewJsBridge<TitleBarItem, Map> {
    private static final String SET_RIGHT_SUB_BAR_BRIDGE = "SetRightSubBar";
    /**
     * Same trailing area as the more button, which uses slot "0"; this bridge touches only slot
     * "1".
     */
    private static final String MODE = "tailMode";
    /**
     * Turned by StringUtil.getProtocol into the protocol stored on the share button item.
     */
    private static final String PROTOCOL_VALUE = "shareClick";
    private static final String RIGHT_SUB_BUTTON_INDEX = "1";
    private static final String SHOW_CODE = "1";

    @Override
    public String nameOfBridge() {
        return SET_RIGHT_SUB_BAR_BRIDGE;
    }

    @Override
    public void onTriggered(JarvisWebviewFragment webviewFragment, String originName, TitleBarItem param, JsToNativeCallBack<Map> callBack) {
        if (!FragmentUtil.isFragmentAlive(webviewFragment)) {
            return;
        }
        NavigationInstruction navigationInstruction = webviewFragment.getNavigationInstruction();
        if (navigationInstruction == null) {
            return;
        }

        // TextUtils.equals returns false for a null show, so a missing value removes the share
        // button.
        if (TextUtils.equals(SHOW_CODE, param.getShow())) {
            TitleBarButtonItem buttonItem = new TitleBarButtonItem(param.getTitle(), param.getImageUrl(), RIGHT_SUB_BUTTON_INDEX, StringUtil.getProtocol(PROTOCOL_VALUE));
            TitleBarButton button = new TitleBarButton();
            button.setMode(MODE);
            button.setEnable(true);
            List<TitleBarButtonItem> items = new ArrayList<>();
            items.add(buttonItem);
            button.setBtn(items);
            button.setColor(param.getColor());
            // A primary button keeps its icon colours; a non-primary one is flagged to have the
            // colour applied to its icon.
            button.setGiveIconColor(!param.getPrimary());
            navigationInstruction.updateButtons(button);
        } else {
            navigationInstruction.deleteButton(MODE, RIGHT_SUB_BUTTON_INDEX);//remove share btn
        }
    }
}
