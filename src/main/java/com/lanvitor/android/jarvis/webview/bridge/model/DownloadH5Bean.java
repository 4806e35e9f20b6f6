package com.lanvitor.android.jarvis.webview.bridge.model;

/**
 * The zip of H5 pages to download.
 */
public class DownloadH5Bean {

    /**
     * The address of the zip, not of a page.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
