package com.lanvitor.android.jarvis.webview.bridge.model;

/**
 * A picture to cut to the given size.
 */
public class CutImageItem {

    private String imageUrl;
    /**
     * Width and height stay 0 unless set, and nothing here checks them.
     */
    private int width;
    private int height;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
