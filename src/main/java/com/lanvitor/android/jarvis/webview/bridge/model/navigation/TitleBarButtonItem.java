package com.lanvitor.android.jarvis.webview.bridge.model.navigation;

/**
 * One button of a bar side: its text or image, its index on that side and the protocol a click
 * opens (the same fields as the navigation config's buttons).
 */
public class TitleBarButtonItem {

    private String title;
    private String imageUrl;
    /**
     * position is the button's index on its side, held as a string.
     */
    private String position;
    private String protocol;

    /**
     * Only position has a getter; the other fields are set only here.
     */
    public TitleBarButtonItem(String title, String imageUrl, String position, String protocol) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.position = position;
        this.protocol = protocol;
    }

    public String getPosition() {
        return position;
    }
}
