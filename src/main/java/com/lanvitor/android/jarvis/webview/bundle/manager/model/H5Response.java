package com.lanvitor.android.jarvis.webview.bundle.manager.model;

/**
 * The answer to a page's bundle request: still DOING, FAILED, or SUCCESS with the URL in data.
 */
public class H5Response {

    public enum Code {
        DOING, FAILED, SUCCESS
    }

    public final Code code;
    /**
     * Meaningful only with SUCCESS, where it holds the URL.
     */
    public final String data;

    public H5Response(Code code, String data) {
        this.code = code;
        this.data = data;
    }
}
