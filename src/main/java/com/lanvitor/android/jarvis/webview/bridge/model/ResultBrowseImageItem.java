/*
 * Serializable result of an image browse, holding one integer action index set through the
 * constructor or setter.
 */
package com.lanvitor.android.jarvis.webview.bridge.model;

import java.io.Serializable;

public final class ResultBrowseImageItem implements Serializable {
    private int actionIndex;

    public ResultBrowseImageItem(int actionIndex) {
        this.actionIndex = actionIndex;
    }

    public int getActionIndex() {
        return actionIndex;
    }

    public void setActionIndex(int actionIndex) {
        this.actionIndex = actionIndex;
    }
}
