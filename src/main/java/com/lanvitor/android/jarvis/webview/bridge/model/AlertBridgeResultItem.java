package com.lanvitor.android.jarvis.webview.bridge.model;

/**
 * The button the user chose: 0 cancel, 1 the other button.
 */
public class AlertBridgeResultItem {

    /**
     * Stays 0, the cancel button, unless set.
     */
    private int action;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
