package com.lanvitor.android.sdk.NirvanaPush;

/**
 * A notification or passthrough message as a plugin received it, with the code of that plugin.
 */
public final class NotificationMessage {
    /**
     * The only field fixed at construction. Receivers use it to tell which plugin a message came
     * from.
     */
    private final int pluginCode;
    private String msgId;
    private String title;
    private String content;
    private String extraMessage;
    private String customMessage;
    /**
     * Stays 0 unless a plugin sets it. The String fields likewise stay null, so receivers cannot
     * assume any of them is filled.
     */
    private int notificationId;
    private String contentType;

    /**
     * Only the plugin code is required. A plugin fills in what its provider delivered through the
     * setters.
     */
    public NotificationMessage(int pluginCode) {
        this.pluginCode = pluginCode;
    }

    public int getPluginCode() {
        return pluginCode;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }

    public String getCustomMessage() {
        return customMessage;
    }

    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
