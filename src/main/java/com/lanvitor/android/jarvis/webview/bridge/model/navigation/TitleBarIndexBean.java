package com.lanvitor.android.jarvis.webview.bridge.model.navigation;

/**
 * A button to remove: its side (leadMode or tailMode) and index.
 */
public class TitleBarIndexBean {

    private String mode;
    /**
     * position is a string, as in TitleBarButtonItem.
     */
    private String position;

    public String getMode() {
        return mode;
    }

    public String getPosition() {
        return position;
    }
}
