package com.lanvitor.android.jarvis.webview.bridge.model.navigation;

/**
 * The centre of the bar: its type and text (merged over the config's centreMode).
 */
public class TitleBarCenter {

    /**
     * enable stays null until setEnable is called. type has no setter.
     */
    private Boolean enable;
    private String type;
    private String text;

    public TitleBarCenter(String text) {
        this.text = text;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }
}
