/*
 * Forwards JPush receiver callbacks to PushSdk after converting JPush objects into the app's
 * NotificationMessage and Registration types. Each override calls super first. Custom messages are
 * posted as passthrough (true), arrived notifications as non-passthrough (false), and opened
 * notifications go to postOpened.
 */
package com.lanvitor.push;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

import com.lanvitor.push.entity.Registration;

public class JPushMessageReceiver extends cn.jpush.android.service.JPushMessageReceiver {

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        super.onNotifyMessageOpened(context, message);
        PushSdk.postOpened(com.lanvitor.push.entity.NotificationMessage.ofNotificationMessage(message));
    }

    @Override
    public void onMessage(Context context, CustomMessage message) {
        super.onMessage(context, message);
        PushSdk.postReceived(com.lanvitor.push.entity.NotificationMessage.ofPassthrough(message), true);
    }

    @Override
    public void onRegister(Context context, String s) {
        super.onRegister(context, s);
        // The string is wrapped as the registration ID without checks, so null or empty values
        // pass through unchanged.
        PushSdk.postRegistered(new Registration(s));
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        super.onNotifyMessageArrived(context, message);
        PushSdk.postReceived(com.lanvitor.push.entity.NotificationMessage.ofNotificationMessage(message), false);
    }
}
