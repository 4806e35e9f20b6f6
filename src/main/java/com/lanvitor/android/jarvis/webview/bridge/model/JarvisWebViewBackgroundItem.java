package com.lanvitor.android.jarvis.webview.bridge.model;

/**
 * The background colour the page asks for (#RRGGBB).
 */
public class JarvisWebViewBackgroundItem {

    /**
     * Held as the page's text. Nothing here checks the #RRGGBB form.
     */
    private String color;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
