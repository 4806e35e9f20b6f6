package com.lanvitor.android.jarvis.webview.bridge.model;

/**
 * A text to share.
 */
public class ShareTextItem {

    /**
     * The whole text to share; it stays null unless set.
     */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
