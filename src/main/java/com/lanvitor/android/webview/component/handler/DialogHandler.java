/*
 * Answers the page's "AlertBridge" request with a native two-button alert and sends back which
 * button was pressed. EventDispatcher offers it event names, and on a match it registers a
 * JockeyHandler under that name on the fragment's Jockey bridge. Each later page call builds the
 * dialog from the map's title, message, other and cancel strings. The reply is a JSON object whose
 * action is 0 for the negative button and 1 for the positive one.
 */
package com.lanvitor.android.webview.component.handler;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.brirolio.JockeyHandler;
import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.component.DialogComponent;
import com.lanvitor.android.webview.helper.utils.InternalUtil;
import com.lanvitor.android.webview.helper.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

class DialogHandler extends Handler {

    private static final String BRIDGE_ALERT = "AlertBridge";

    private DialogComponent mComponent;
    private Context mContext;

    public DialogHandler(TowerFragment towerFragment, DialogComponent component) {
        super(towerFragment);
        this.mComponent = component;
        // 不能取得 activity，有可能取得为空
        this.mContext = towerFragment.getContext();
    }

    @Override
    protected boolean interceptEvent(String event) {
        // Returns true only for BRIDGE_ALERT, after registering its callback; any other name
        // returns false, so the dispatcher tries the next handler.
        switch (event) {
            case BRIDGE_ALERT: {
                interceptAlertDialog();
            } break;
            default: {
                return false;
            }
        }
        return true;
    }

    private void interceptAlertDialog() {
        getJockey().on(BRIDGE_ALERT, new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> map, final OnCompletedListener onCompletedListener) {
                // Missing keys fall back to empty strings rather than null.
                String title = MapUtil.optString(map, "title", "");
                String message = MapUtil.optString(map, "message", "");
                String other = MapUtil.optString(map, "other", "");
                String cancel = MapUtil.optString(map, "cancel", "");

                // Uses the context captured in the constructor. onCompleted is called only from a
                // button click, so if the dialog is dismissed any other way, the page gets no
                // reply.
                new AlertDialog.Builder(mContext)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Gson turns this map into {"action":0}, which is handed back to
                                // the page as a string.
                                Map result = new HashMap();
                                result.put("action", 0);
                                onCompletedListener.onCompleted(InternalUtil.getGson().toJson(result));
                            }
                        })
                        .setPositiveButton(other, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Map result = new HashMap();
                                result.put("action", 1);
                                onCompletedListener.onCompleted(InternalUtil.getGson().toJson(result));
                            }
                        })
                        .show();
            }
        });
    }

}
