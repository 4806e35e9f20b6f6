/*
 * Stand-in for the JPush SDK's BasicPushNotificationBuilder (see JPushInterface): the notification
 * defaults and small icon the app sets.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int notificationDefaults;
    public int statusBarDrawable;

    public BasicPushNotificationBuilder(Context context) {
    }
}
