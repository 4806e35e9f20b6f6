package com.lanvitor.android.jarvis.webview.bridge.model;

/**
 * The page's alert: title, message and the two button texts.
 */
public class AlertBridgeItem {

    /**
     * cancel and other are the two button texts. The user's choice comes back as
     * AlertBridgeResultItem's action.
     */
    private String title;
    private String message;
    private String cancel;
    private String other;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
