/*
 * Shows a native two-button alert built from the page's title, message and button labels, and
 * reports which button was tapped back to the page. The dialog's listeners hold the callback, so
 * the answer arrives asynchronously after onTriggered has already returned.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.other;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.model.AlertBridgeItem;
import com.lanvitor.android.jarvis.webview.bridge.model.AlertBridgeResultItem;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;

/**
 * 提供控制控制界面决定某个操作的警告对话框
 *
 */
public class AlertBridge extends JarvisWebviewJsBridge<AlertBridgeItem, AlertBridgeResultItem> {

    private static final String ALERT_BRIDGE = "AlertBridge";

    @Override
    public void onTriggered(JarvisWebviewFragment fragment, String method, AlertBridgeItem item, final JsToNativeCallBack<AlertBridgeResultItem> callBack) {
        //显示警告框

        final FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity to host the dialog, so the request is dropped and
        // the page gets no answer.
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(item.getTitle())
                .setMessage(item.getMessage())
                .setNegativeButton(item.getCancel(), new DialogInterface.OnClickListener() {//消极按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertBridgeResultItem alertBridgeResultItem = new AlertBridgeResultItem();
                        // Action 0 tells the page the cancel (negative) button was chosen.
                        alertBridgeResultItem.setAction(0);
                        // The result is sent before dismissing, so the page hears the choice even
                        // while the dialog is closing.
                        callBack.callBack(alertBridgeResultItem);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(item.getOther(), new DialogInterface.OnClickListener() {//积极按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertBridgeResultItem alertBridgeResultItem = new AlertBridgeResultItem();
                        // Action 1 means the "other" (positive) button was chosen, so the page
                        // receives 0 or 1 depending on the button.
                        alertBridgeResultItem.setAction(1);
                        callBack.callBack(alertBridgeResultItem);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public String nameOfBridge() {
        return ALERT_BRIDGE;
    }
}
