package com.lanvitor.android.jarvis.webview.bridge.model;

/**
 * One entry of the bottom "more" sheet: an id, a text and an icon (a URL or a resource).
 */
public class MenuItem {

    private final int id;
    private final String text;
    private final String iconUrl;
    private final int iconRes;

    /**
     * A URL icon leaves iconRes at 0.
     */
    public MenuItem(int id, String text, String iconUrl) {
        this(id, text, iconUrl, 0);
    }

    /**
     * A resource icon leaves iconUrl null.
     */
    public MenuItem(int id, String text, int iconRes) {
        this(id, text, null, iconRes);
    }

    /**
     * All fields are final, so an item cannot change once made.
     */
    public MenuItem(int id, String text, String iconUrl, int iconRes) {
        this.id = id;
        this.text = text;
        this.iconUrl = iconUrl;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconRes() {
        return iconRes;
    }
}
