/*
 * Receives JPush broadcasts and forwards them into the push SDK through MessageSender. onReceive
 * switches on the intent action, and a registration result becomes a PushCommand. Custom messages,
 * arriving notifications and opened notifications are each turned into a NotificationMessage by
 * ofMessage and sent with the current registration ID from the JPushPluginEx instance. Any other
 * action is only logged.
 */
package com.lanvitor.android.androiddemo.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvitor.android.sdk.Nirvana.plugin.jpush.ExtraModel;
import com.lanvitor.android.sdk.NirvanaPush.MessageSender;
import com.lanvitor.android.sdk.NirvanaPush.NotificationMessage;
import com.lanvitor.android.sdk.NirvanaPush.PushCommand;

public class JPushReceiverEx extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";
    private NotificationManager nm;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == nm){
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle =intent.getExtras();
        // A missing extras bundle is replaced by an empty one, so the lookups below return null or
        // 0 instead of throwing.
        bundle=bundle==null?new Bundle():bundle;

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId=bundle.getString("cn.jpush.android.REGISTRATION_ID");
            // Status is 400 when the registration ID is null or empty and 200 otherwise; the ID
            // itself is passed either way.
            PushCommand pushCommand = new PushCommand(
                    2021,
                    JPushPluginEx.getINSTANCE().getPluginCode(),
                    TextUtils.isEmpty(regId)? 400:200,
                    regId,
                    null,
                    null
            );

            MessageSender.transmitCommandResult(context,pushCommand);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            // Custom MESSAGE_RECEIVED payloads are sent as pass-through messages rather than as
            // notifications.
            MessageSender.transmitPassThroughMessage(context,ofMessage(bundle), JPushPluginEx.getINSTANCE().getRegistrationID(),true);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			MessageSender.transmitNotificationMessage(context,ofMessage(bundle), JPushPluginEx.getINSTANCE().getRegistrationID());
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            MessageSender.transmitNotificationClicked(context,ofMessage(bundle), JPushPluginEx.getINSTANCE().getRegistrationID());
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    private NotificationMessage ofMessage(Bundle bundle){
        String title= bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        String content=bundle.getString("cn.jpush.android.ALERT");
        String extra=bundle.getString("cn.jpush.android.EXTRA");
        String message=bundle.getString("cn.jpush.android.MESSAGE");
        // Bundle.getInt returns 0 when the notification ID extra is absent.
        int notificationId=bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
        String type=bundle.getString("cn.jpush.android.CONTENT_TYPE");
        String msgId= ExtraModel.getExtraMsgId(extra);
        NotificationMessage notificationMessage=new NotificationMessage(JPushPluginEx.getINSTANCE().getPluginCode());
        notificationMessage.setTitle(title);
        notificationMessage.setContent(content);
        notificationMessage.setExtraMessage(extra);
        notificationMessage.setMsgId(msgId);
        notificationMessage.setCustomMessage(message);
        notificationMessage.setNotificationId(notificationId);
        notificationMessage.setContentType(type);
        return  notificationMessage;
    }

}
