/*
 * Serializable pair of image references, a full-size image and a thumbnail, each null until set.
 * ShareComponent.onSharePicImmediately takes it together with a platform code.
 */
package com.lanvitor.android.webview.bean;

import java.io.Serializable;

public class SharePicItem implements Serializable {

    // 原图
    private String fullImage;
    // 缩略图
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
