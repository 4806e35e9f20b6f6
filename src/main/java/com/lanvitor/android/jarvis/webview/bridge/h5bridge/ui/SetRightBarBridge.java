/*
 * Shows or hides the "more" button in slot "0" of the trailing title-bar area at the page's
 * request. When show equals "1", a one-item button group is built from the page's title, image URL
 * and colour, with a protocol made from moreClick, and passed to updateButtons. Any other show
 * value, null included, deletes slot "0" in tailMode. A fragment that is no longer alive, or a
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

public class SetRightBarBridge extends JarvisWebviewJsBridge<TitleBarItem, String> {
    private static final String SET_RIGHT_BAR_BRIDGE = "SetRightBar";
    /**
     * Trailing button area; this bridge uses slot "0" and the share bridge uses slot "1" of the
     * same area.
     */
    private static final String MODE = "tailMode";
    /**
     * Turned by StringUtil.getProtocol into the protocol stored on the more button item.
     */
    private static final String PROTOCOL_VALUE = "moreClick";
    private static final String RIGHT_BUTTON_INDEX = "0";
    private static final String SHOW_CODE = "1";

    @Override
    public String nameOfBridge() {
        return SET_RIGHT_BAR_BRIDGE;
    }

    @Override
    public void onTriggered(JarvisWebviewFragment webviewFragment, String originName, TitleBarItem param, JsToNativeCallBack<String> callBack) {
        if (!FragmentUtil.isFragmentAlive(webviewFragment)) {
            return;
        }
        NavigationInstruction navigationInstruction = webviewFragment.getNavigationInstruction();
        if (navigationInstruction == null) {
            return;
        }
        // TextUtils.equals returns false for a null show, so a missing value removes the more
        // button.
        if (TextUtils.equals(SHOW_CODE, param.getShow())) {
            TitleBarButtonItem buttonItem = new TitleBarButtonItem(param.getTitle(), param.getImageUrl(), RIGHT_BUTTON_INDEX, StringUtil.getProtocol(PROTOCOL_VALUE));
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
            navigationInstruction.deleteButton(MODE, RIGHT_BUTTON_INDEX);//remove more btn
        }
    }
}
