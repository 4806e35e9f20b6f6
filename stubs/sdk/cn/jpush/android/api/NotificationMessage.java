/*
 * Stand-in for the JPush SDK's NotificationMessage (see JPushInterface): a notification shown or opened.
 */
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
    public int notificationId;
    public int notificationPriority;
}
