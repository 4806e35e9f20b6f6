/*
 * Builds the native "more" menu in two steps. When the page triggers H5MoreBridge, native code
 * sends the moreInfoBridge call into the same web view, and turns each entry of the page's reply
 * into a MenuItem. A fixed refresh entry is appended after the page's entries. The list then goes
 * to the fragment's UI delegate, which loads icons through the event dispatcher. The fragment's
 * liveness is checked before sending and again before showing, because the reply is handled in a
 * callback.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui;

import android.widget.ImageView;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.callback.NativeToJsCallback;
import com.lanvitor.android.jarvis.webview.bridge.model.H5MoreItem;
import com.lanvitor.android.jarvis.webview.bridge.model.H5MoreMenuItem;
import com.lanvitor.android.jarvis.webview.bridge.model.MenuItem;
import com.lanvitor.android.jarvis.webview.bridge.widget.UIDelegate;
import com.lanvitor.android.jarvis.webview.connectors.BridgeProcessor;
import com.lanvitor.android.jarvis.webview.connectors.EventDisPatcher;
import com.lanvitor.android.jarvis.webview.connectors.JarvisWebviewConfig;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.FragmentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * description：request H5's more data
 */
public class H5MoreBridge extends JarvisWebviewJsBridge<H5MoreItem, Void> {
    private static final String H5_MORE_BRIDGE = "H5MoreBridge";
    /**
     * Name of the call sent to the page to ask for its menu entries.
     */
    private static final String MORE_INFO_BRIDGE = "moreInfoBridge";
    /**
     * Fixed id of the native refresh entry appended after the page's entries.
     */
    private static final int ID_REFRESH = 32767;

    @Override
    public String nameOfBridge() {
        return H5_MORE_BRIDGE;
    }

    /**
     * Skips silently if the fragment is no longer alive or has no UIDelegate. Icons are loaded
     * through EventDisPatcher with this fragment passed along with the view and URL.
     */
    private void onShowMoreLayout(final JarvisWebviewFragment fragment, List<MenuItem> items) {
        if (!FragmentUtil.isFragmentAlive(fragment)) {
            return;
        }
        UIDelegate delegate = fragment.getUIDelegate();
        if (delegate != null) {
            delegate.onShowMoreLayout(items, new UIDelegate.LoadImageListener() {
                @Override
                public void loadImage(ImageView iconIv, String url) {
                    EventDisPatcher.getInstance().loadImage(fragment, iconIv, url);
                }
            });
        }
    }

    @Override
    public void onTriggered(final JarvisWebviewFragment fragment, String originName, H5MoreItem param, JsToNativeCallBack<Void> callBack) {
        if (!FragmentUtil.isFragmentAlive(fragment)) {
            return;
        }
        BridgeProcessor.getInstance().sendBridge(fragment.getWebView(), MORE_INFO_BRIDGE, new NativeToJsCallback<H5MoreItem>() {
            @Override
            public void onCallBack(String name, H5MoreItem response) {
                try {
                    List<MenuItem> items = new ArrayList<>();
                    List<H5MoreMenuItem> menus = response.getItems();
                    // A reply whose item list is null still yields a menu, holding only the
                    // refresh entry.
                    if (menus != null) {
                        for (H5MoreMenuItem item : menus) {
                            items.add(new MenuItem(item.getId(), item.getText(), item.getImage()));
                        }
                    }
                    // Refresh entry always goes last, with no page image and the icon from the
                    // default JarvisWebviewConfig.
                    items.add(new MenuItem(ID_REFRESH, "刷新", null, JarvisWebviewConfig.getDefault().getRefreshIcon()));
                    onShowMoreLayout(fragment, items);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
