/*
 * Turns JPush broadcast intents into the same PushSdk events that JPushMessageReceiver posts,
 * choosing the event by action string: received notification, opened notification, passthrough
 * message or registration. Any other action is ignored.
 */
package com.lanvitor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvitor.push.entity.NotificationMessage;
import com.lanvitor.push.entity.Registration;

/**
 * 在清单文件的需要显式注册本Receiver
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            PushSdk.postReceived(NotificationMessage.ofNotification(intent), false);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            PushSdk.postOpened(NotificationMessage.ofNotification(intent));
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            PushSdk.postReceived(NotificationMessage.ofPassthrough(intent), true);
        } else if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            // If the intent lacks this extra, getStringExtra returns null and the Registration
            // holds null.
            String registrationID = intent.getStringExtra("cn.jpush.android.REGISTRATION_ID");
            PushSdk.postRegistered(new Registration(registrationID));
        }
    }
}
