/*
 * Receives JPush broadcasts and turns them into framework events. onReceive branches on the intent
 * action. A registration broadcast becomes a command result. Message, notification and
 * notification-opened broadcasts are converted by ofMessage into a NotificationMessage and handed
 * to the matching MessageSender method, together with the registration ID from the JPushPlugin
 * singleton. Any other action is only logged.
 */
package com.lanvitor.android.sdk.Nirvana.plugin.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvitor.android.sdk.NirvanaPush.MessageSender;
import com.lanvitor.android.sdk.NirvanaPush.NotificationMessage;
import com.lanvitor.android.sdk.NirvanaPush.PushCommand;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";
    /**
     * System NotificationManager, fetched lazily on the first broadcast this receiver instance
     * handles.
     */
    private NotificationManager nm;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (null == nm) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        // An empty Bundle replaces missing extras, so the reads below return null or 0 instead of
        // failing on a null bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String registrationID = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            // Status is 400 when the registration ID is missing or empty and 200 otherwise; 2021
            // and 3000 match the codes JPushPlugin.startPush sends.
            PushCommand pushCommand = new PushCommand(2021, 3000, TextUtils.isEmpty(registrationID) ? 400 : 200, registrationID, null, null);
            MessageSender.transmitCommandResult(context, pushCommand);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            //透传消息
            MessageSender.transmitPassThroughMessage(context, ofMessage(bundle), JPushPlugin.getINSTANCE().getRegistrationID(), true);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            //通知消息
            MessageSender.transmitNotificationMessage(context, ofMessage(bundle), JPushPlugin.getINSTANCE().getRegistrationID());
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            //点击通知
            MessageSender.transmitNotificationClicked(context, ofMessage(bundle), JPushPlugin.getINSTANCE().getRegistrationID());
        } else {
            // Any other action, including a null one, ends up only in this log line.
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Copies the JPush extras into a NotificationMessage tagged with JPushPlugin's plugin code;
     * missing strings stay null and a missing notification ID reads as 0.
     */
    private NotificationMessage ofMessage(Bundle bundle) {

        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");//推送的标题
        String content = bundle.getString("cn.jpush.android.ALERT");// 推送的内容
        String extrasStr = bundle.getString("cn.jpush.android.EXTRA");//额外参数
        String customMsg = bundle.getString("cn.jpush.android.MESSAGE");//自定义消息
        int notifyId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");//通知栏id
        String contentType = bundle.getString("cn.jpush.android.CONTENT_TYPE");//内容类型
        // The message ID is derived from the extras string by ExtraModel.getExtraMsgId;
        // MessageSender.handleReport later sends it as the message ID.
        String messageId = ExtraModel.getExtraMsgId(extrasStr);

        NotificationMessage notificationMessage = new NotificationMessage(JPushPlugin.getINSTANCE().getPluginCode());
        notificationMessage.setTitle(title);
        notificationMessage.setContent(content);
        notificationMessage.setExtraMessage(extrasStr);
        notificationMessage.setMsgId(messageId);
        notificationMessage.setCustomMessage(customMsg);
        notificationMessage.setNotificationId(notifyId);
        notificationMessage.setContentType(contentType);
        return notificationMessage;
    }
}
