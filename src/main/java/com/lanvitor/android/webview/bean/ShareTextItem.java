package com.lanvitor.android.webview.bean;

import java.io.Serializable;

/**
 * 文字分享的业务 model
 */
public class ShareTextItem implements Serializable {

    /**
     * This stays null until setText is called.
     */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
