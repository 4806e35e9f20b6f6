package com.lanvitor.android.webview.bean;

import java.io.Serializable;

/**
 * 照片裁切参数: the picture and the size to cut it to.
 */
public class CutImageItem implements Serializable {

    private String imageUrl;
    private int width;
    private int height;

    /**
     * The width and height are stored unchecked, so zero or negative values pass through to the
     * caller unchanged.
     */
    public CutImageItem(String imageUrl, int width, int height) {
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
