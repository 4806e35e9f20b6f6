/*
 * Turns JPush notifications and passthrough messages, whether they arrive as broadcast intents or
 * as JPush message objects, into one value type handed to OnMessageListener. Every factory fills
 * the fields and then calls trimToNonnull. After any factory, msgId, title and content are
 * non-null, while extra may still be null.
 */
package com.lanvitor.push.entity;

import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;

public final class NotificationMessage {
    private String msgId;
    private String title;
    private String content;
    private String extra;
    private int notificationId;
    private int notificationPriority;

    public static NotificationMessage ofNotification(Intent intent) {
        NotificationMessage notificationMessage = new NotificationMessage();
        notificationMessage.msgId = intent.getStringExtra("cn.jpush.android.MSG_ID");
        notificationMessage.title = intent.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        notificationMessage.content = intent.getStringExtra("cn.jpush.android.ALERT");
        notificationMessage.extra = intent.getStringExtra("cn.jpush.android.EXTRA");
        // getIntExtra yields 0 when the extra is missing, so a missing id or priority reads as 0,
        // the same value passthrough messages use.
        notificationMessage.notificationId = intent.getIntExtra("cn.jpush.android.NOTIFICATION_ID", 0);
        notificationMessage.notificationPriority = intent.getIntExtra("cn.jpush.android.NOTI_PRIORITY", 0);
        return notificationMessage.trimToNonnull();
    }

    /**
     * Reads different keys from ofNotification for title and content. A passthrough message has no
     * notification, so id and priority are fixed at 0.
     */
    public static NotificationMessage ofPassthrough(Intent intent) {
        NotificationMessage notificationMessage = new NotificationMessage();
        notificationMessage.msgId = intent.getStringExtra("cn.jpush.android.MSG_ID");
        notificationMessage.title = intent.getStringExtra("cn.jpush.android.TITLE");
        notificationMessage.content = intent.getStringExtra("cn.jpush.android.MESSAGE");
        notificationMessage.extra = intent.getStringExtra("cn.jpush.android.EXTRA");
        notificationMessage.notificationId = 0;
        notificationMessage.notificationPriority = 0;
        return notificationMessage.trimToNonnull();
    }

    /**
     * Same mapping as the intent overload, taken from the CustomMessage passed to
     * JPushMessageReceiver.onMessage.
     */
    public static NotificationMessage ofPassthrough(CustomMessage customMessage) {
        NotificationMessage notificationMessage = new NotificationMessage();
        notificationMessage.msgId = customMessage.messageId;
        notificationMessage.title = customMessage.title;
        notificationMessage.content = customMessage.message;
        notificationMessage.extra = customMessage.extra;
        notificationMessage.notificationId = 0;
        notificationMessage.notificationPriority = 0;
        return notificationMessage.trimToNonnull();
    }

    /**
     * The fully qualified parameter type avoids a clash with this class's own name;
     * notificationExtras becomes extra.
     */
    public static NotificationMessage ofNotificationMessage(cn.jpush.android.api.NotificationMessage notificationMessage) {
        NotificationMessage ret = new NotificationMessage();
        ret.msgId = notificationMessage.msgId;
        ret.title = notificationMessage.notificationTitle;
        ret.content = notificationMessage.notificationContent;
        ret.extra = notificationMessage.notificationExtras;
        ret.notificationId = notificationMessage.notificationId;
        ret.notificationPriority = notificationMessage.notificationPriority;
        return ret.trimToNonnull();
    }

    /**
     * extra is left as it is, which is why getExtra(String) checks for null as well as empty.
     */
    private NotificationMessage trimToNonnull() {
        if (msgId == null) msgId = "";
        if (title == null) title = "";
        if (content == null) content = "";
        return this;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * content is non-null after any factory, so the default is returned only when content is "".
     * For example, getContent("(none)") on an empty message returns "(none)".
     */
    public String getContent(String defaultValue) {
        return TextUtils.isEmpty(content) ? defaultValue : content;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Returns defaultValue for both a null extra and an empty one.
     */
    public String getExtra(String defaultValue) {
        return TextUtils.isEmpty(extra) ? defaultValue : extra;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public int getNotificationPriority() {
        return notificationPriority;
    }
}
