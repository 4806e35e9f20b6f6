package com.lanvitor.android.jarvis.webview.bundle.manager.model;

/**
 * The answer to a change of bundle version: SUCCESS, FAILED, or DOWNLOAD while it downloads.
 */
public class HistoryBundleResponse {

    public enum Code {
        /**
         * DOWNLOAD means the change is still downloading, not a final outcome.
         */
        SUCCESS, FAILED, DOWNLOAD
    }

    public final Code code;

    public HistoryBundleResponse(Code code) {
        this.code = code;
    }
}
