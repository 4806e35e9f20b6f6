package com.lanvitor.android.jarvis.webview.bridge.model;

import java.util.Map;

/**
 * The page to push and the data handed to it.
 */
public class PushWebVCItem {

    private String url;
    /**
     * The pushed page reads this data back through GetWebVCDataBridge, as a string.
     */
    private Map<String, Object> data;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
