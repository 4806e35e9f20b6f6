package com.lanvitor.android.jarvis.webview.bridge.model;

/**
 * One entry of the page's "more" menu.
 */
public class H5MoreMenuItem {

    /**
     * id tells the entries apart when one is chosen. It stays 0 unless set.
     */
    private int id;
    private String text;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
