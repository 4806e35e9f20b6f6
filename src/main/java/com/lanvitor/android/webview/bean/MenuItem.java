package com.lanvitor.android.webview.bean;

import java.io.Serializable;

/**
 * One button or menu entry: an id for the page, a title, and an icon given as a URL or as a
 * drawable resource (0 for none).
 */
public class MenuItem implements Serializable {

    private int id;
    private String title;
    private String iconUrl;
    private int iconRes;

    public MenuItem() {
    }

    public MenuItem(String title) {
        this.title = title;
    }

    public MenuItem(String title, String iconUrl) {
        // Constructors without an id leave it 0, and those without a resource leave iconRes 0,
        // which means no icon.
        this(0, title, iconUrl, 0);
    }

    public MenuItem(int id, String title, String iconUrl) {
        this(id, title, iconUrl, 0);
    }

    public MenuItem(int id, String title, int iconRes) {
        // Giving a resource leaves iconUrl null, so a reader must check both icon fields.
        this(id, title, null, iconRes);
    }

    public MenuItem(int id, String title, String iconUrl, int iconRes) {
        this.id = id;
        this.title = title;
        this.iconUrl = iconUrl;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconRes() {
        return iconRes;
    }
}
