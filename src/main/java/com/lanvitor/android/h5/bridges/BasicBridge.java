/*
 * Wires a web page hosted in a TowerFragment to native features. registerTo adds an FCUIComponent
 * built from the activity's title bar, progress bar and web view, then subscribes four named
 * callbacks. Through them the page can show a native alert, read account and host details, close
 * the screen or toggle title bar buttons, and start a native share. The title bar and activity are
 * looked up once at registration and captured by the callbacks, so the activity's layout with
 * title_bar and progress_bar must already be in place.
 */
package com.lanvitor.android.h5.bridges;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.lanvitor.android.h5.FCUIComponent;
import com.lanvitor.android.h5.R;
import com.lanvitor.android.h5.TitleBar;
import com.lanvitor.android.h5.TowerActivity;
import com.lanvitor.android.h5.configs.Host;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.webview.Tower;
import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.helper.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BasicBridge {
    private static final String CONTROL_WEBVC_BRIDGE = "ControlWebVCBridge";
    private static final String H5_SHARE_BRIDGE = "H5ShareBridge";
    private static final String USER_BRIDGE = "UserBridge";
    private static final String ALERT_BRIDGE = "AlertBridge";

    public static void registerTo(final TowerFragment towerFragment) {
        // The cast requires the hosting activity to be a TowerActivity; any other activity fails
        // here before anything is registered.
        final TowerActivity activity = (TowerActivity) towerFragment.getActivity();
        final TitleBar titleBar = (TitleBar) activity.findViewById(R.id.title_bar);
        towerFragment.addComponent(new FCUIComponent(activity,
                titleBar,
                (ProgressBar) activity.findViewById(R.id.progress_bar),
                towerFragment.getWebView(activity)));

        // Reads title, message, other and cancel from the page data as strings; other labels the
        // positive button and cancel the negative one.
        towerFragment.subscribe(ALERT_BRIDGE, new Callback<Map<Object, Object>>() {
            @Override
            public void call(Tower<Map<Object, Object>, Object> data) {
                String title = (String) data.getData().get("title");
                String message = (String) data.getData().get("message");
                String other = (String) data.getData().get("other");
                String cancel = (String) data.getData().get("cancel");
                // Uses the fragment's activity at call time, not the activity captured at
                // registration.
                final AlertDialog.Builder builder = new AlertDialog.Builder(towerFragment.getActivity());
                // Missing and empty titles are both passed as null.
                builder.setTitle(TextUtils.isEmpty(title) ? null : title);
                builder.setMessage(message);

                // Both buttons only dismiss the dialog
                DialogInterface.OnClickListener listenerCallback = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };
                builder.setPositiveButton(other,listenerCallback);
                builder.setNegativeButton(cancel,listenerCallback);
                final AlertDialog dialog = builder.create();
                dialog.show();

            }
        });
        // Answers synchronously by setting a result map on the tower, rebuilt from the current
        // account info on each call.
        towerFragment.subscribe(USER_BRIDGE, new Callback<Map<Object, Object>>() {
            @Override
            public void call(Tower<Map<Object, Object>, Object> tower) {
                final Map<Object, Object> info = new HashMap<>(150);
                final AccountInfo accountInfo = Sdk.getLazyPattern().getAccountInfo();
                info.put("userPhone", accountInfo.getUserPhone());
                info.put("userId", accountInfo.getUserId());
                info.put("userName", accountInfo.getExtra("nickName"));
                info.put("userToken", accountInfo.getToken());
                info.put("storeId", accountInfo.getShopNo());
                info.put("setting", Host.get().getH5Setting());
                info.put("version", Sdk.getHostInfo().getVersionName());
                // Each granted resource is exposed as a flag entry
                Object resources = accountInfo.getExtra("resources");
                if (resources instanceof List<?>) {
                    for (Object resource : (List<?>) resources) {
                        if (resource != null) {
                            // For example a resource "order-edit" becomes the key "order_edit"
                            // with value "1"; these entries are put after the fixed keys, so a
                            // resource whose converted name matches one of them replaces it.
                            info.put(resource.toString().replace("-", "_"), "1");
                        }
                    }
                }
                tower.setResult(info);
            }
        });
        towerFragment.subscribe(CONTROL_WEBVC_BRIDGE, new Callback<Map<Object, Object>>() {
            @Override
            public void call(Tower<Map<Object, Object>, Object> tower) {
                // The result is set before the action is inspected, so the page gets an empty
                // reply to every call, including one with a missing or unrecognised action.
                tower.setResult(null);
                String command = (String) tower.getData().get("action");
                if (command == null) {
                    return;
                } else if (command.equalsIgnoreCase("close")) {
                    towerFragment.finishActivity();
                } else if (command.equalsIgnoreCase("showShare")) {
                    titleBar.showShareBtn(null, null);
                } else if (command.equalsIgnoreCase("showBack")) {
                    titleBar.showBackBtn(null, null);
                } else if (command.equalsIgnoreCase("hideBack")) {
                    titleBar.hideBackBtn();
                } else if (command.equalsIgnoreCase("hideShare")) {
                    titleBar.hideShareBtn();
                }
            }
        });

        // Ignores the page data and sets no result; the activity handles the share itself.
        towerFragment.subscribe(H5_SHARE_BRIDGE, new Callback<Map<Object, Object>>() {
            @Override
            public void call(Tower<Map<Object, Object>, Object> tower) {
                activity.doNativeClickShare();
            }
        });
    }
}
