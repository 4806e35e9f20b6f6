/*
 * Receives broadcasts and acts only on the push service's custom-message action. For those, it
 * reads the extras JSON from the bundle. If the "msgType" value equals "99", it passes the raw
 * message string to Prome.pushUpgrade. handleJPushReceiver is public and static, so another
 * receiver can forward its own broadcasts through the same check.
 */
package com.lanvitor.android.sdk.prome.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lanvitor.android.sdk.prome.Prome;
import com.lanvitor.android.sdk.prome.utils.PromeLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 集成极光推送后，若想要升级又使用极光推送，可以在这个事件里面接收
 * cn.jpush.android.ACTION_MESSAGE_RECEIVED 这个action表示接收到了自定义的消息
 * 需要自行在消息内容里的Extra字段区分，设置为
 * "msgType":"99"
 * 即表示是升级的消息，会传递给prome升级，例如：
 * {"msgType":"99", "versionCode":"vcode", "changeLog":"这是更新日志", "apkUrl":"这是下载地址"}
 */
public class PushUpgradeReceiver extends BroadcastReceiver {
    // 自定义推送的升级消息msgtype的json key
    public static final String JSON_OBJ_TYPE_MSG_KEY = "msgType";
    // 升级消息的msgType对应的value值
    private static final String UPGRADE_MSG_TYPE = "99";

    /**
     * Returns true only for a custom message whose extras mark it as an upgrade; any other action
     * returns false without reading the bundle.
     */
    public static boolean handleJPushReceiver(Context context, String action, Bundle bundle) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            // 收到用户自定义的消息
            return processCustomMessage(bundle);
        } else {
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final Bundle bundle = intent.getExtras();
        // Intents without extras carry no message, so they are dropped before dispatch.
        if (null == bundle) {
            return;
        }

        handleJPushReceiver(context, action, bundle);
    }

    private static boolean processCustomMessage(Bundle bundle) {
        // Missing keys fall back to an empty JSON object, which parses cleanly but has no msgType,
        // so the result is false.
        final String message = bundle.getString(JPushInterface.EXTRA_MESSAGE, "{}");
        final String jsonExtra = bundle.getString(JPushInterface.EXTRA_EXTRA, "{}");

        PromeLog.i("Get Push extra->" + jsonExtra);
        PromeLog.i("Get Push message->" + message);

        // Catches an empty string stored explicitly under the extras key, which the JSONObject
        // constructor would reject.
        if (TextUtils.isEmpty(jsonExtra)) {
            return false;
        }

        String msgType = null;
        try {
            final JSONObject extraObj = new JSONObject(jsonExtra);

            // isNull also covers a missing key, leaving msgType null; optString turns a numeric 99
            // into "99", so it still matches.
            if (!extraObj.isNull(JSON_OBJ_TYPE_MSG_KEY)) {
                msgType = extraObj.optString(JSON_OBJ_TYPE_MSG_KEY);
            }
        } catch (JSONException e) {
            // Malformed extras are printed and treated as not an upgrade, because msgType stays
            // null.
            e.printStackTrace();
        }

        if (TextUtils.equals(msgType, UPGRADE_MSG_TYPE)) {
            // The upgrade receives the message body, not the extras.
            Prome.pushUpgrade(message);
            return true;
        } else {
            return false;
        }

    }
}
