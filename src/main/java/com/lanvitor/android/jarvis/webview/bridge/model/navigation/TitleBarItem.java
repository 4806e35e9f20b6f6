package com.lanvitor.android.jarvis.webview.bridge.model.navigation;

/**
 * What the page sends for one fixed button: show "1" to show it, its title, image and colour, and
 * primary to keep the icon's own colours.
 */
public class TitleBarItem {

    /**
     * show is a string, not a boolean. "1" shows the button.
     */
    private String show;
    private String title;
    private String imageUrl;
    private String color;
    /**
     * primary stays false unless set, so the icon takes the given colour.
     */
    private boolean primary;

    public String getShow() {
        return show;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getColor() {
        return color;
    }

    public boolean getPrimary() {
        return primary;
    }
}
