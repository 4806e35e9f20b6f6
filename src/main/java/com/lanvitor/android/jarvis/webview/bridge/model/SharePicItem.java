/*
 * Serializable pair of image strings, one for the full image and one for its thumbnail, each
 * stored as given with no validation.
 */
package com.lanvitor.android.jarvis.webview.bridge.model;

import java.io.Serializable;

public final class SharePicItem implements Serializable {

    private String fullImage;
    private String thumbnailImage;

    public String getFullImage() {
        return fullImage;
    }

    public void setFullImage(String fullImage) {
        this.fullImage = fullImage;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }
}
