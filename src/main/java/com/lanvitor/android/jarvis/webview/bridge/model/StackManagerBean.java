/*
 * Serializable holder for a single tag string, read and set through its accessors.
 */
package com.lanvitor.android.jarvis.webview.bridge.model;

import java.io.Serializable;

public final class StackManagerBean implements Serializable {

    private String tagStr;

    public String getTagStr() {
        return tagStr;
    }

    public void setTagStr(String tagStr) {
        this.tagStr = tagStr;
    }

}
