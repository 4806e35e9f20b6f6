package com.lanvitor.android.sdk.media.core.model;

import android.text.TextUtils;

/**
 * One picked, taken or browsed media file: where it is on the device and online, and what it is.
 */
public class MediaEntity {
    private int fileType;
    private String mimeType;
    private String localPath;
    private String compressPath;
    private String onlinePath;
    private String localThumbnailPath;
    private String onlineThumbnailPath;
    /**
     * Numbers default to 0 and strings to null until set.
     */
    private long duration;
    private long size;
    private int width;
    private int height;
    private long createTime;
    /**
     * Latitude and longitude are strings, as in MapLocation.
     */
    private String latitude;
    private String longitude;
    private String audioText;

    /**
     * A fresh builder on each call; one builder yields one entity.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public int getFileType() {
        return fileType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    /**
     * Set after building: the builder has no method for it, nor for width, height or audioText.
     */
    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    /**
     * The file to hand on: the compressed copy when there is one, else the original.
     */
    public String getFinalPath() {
        // An empty compressPath counts as none, as null does, and falls back to localPath.
        return TextUtils.isEmpty(compressPath) ? localPath : compressPath;
    }

    public String getOnlinePath() {
        return onlinePath;
    }

    /**
     * Settable after building as well as through the builder.
     */
    public void setOnlinePath(String onlinePath) {
        this.onlinePath = onlinePath;
    }

    public String getLocalThumbnailPath() {
        return localThumbnailPath;
    }

    public String getOnlineThumbnailPath() {
        return onlineThumbnailPath;
    }

    public void setOnlineThumbnailPath(String onlineThumbnailPath) {
        this.onlineThumbnailPath = onlineThumbnailPath;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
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

    public long getCreateTime() {
        return createTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAudioText() {
        return audioText;
    }

    public void setAudioText(String audioText) {
        this.audioText = audioText;
    }

    public static class Builder {
        /**
         * The builder fills one entity and build() returns it itself, so further builder calls
         * change an entity already built. Build once per entity.
         */
        private final MediaEntity entity = new MediaEntity();

        public Builder fileType(int fileType) {
            entity.fileType = fileType;
            return this;
        }

        public Builder mimeType(String mimeType) {
            entity.mimeType = mimeType;
            return this;
        }

        public Builder localPath(String localPath) {
            entity.localPath = localPath;
            return this;
        }

        public Builder onlinePath(String onlinePath) {
            entity.onlinePath = onlinePath;
            return this;
        }

        public Builder localThumbnailPath(String localThumbnailPath) {
            entity.localThumbnailPath = localThumbnailPath;
            return this;
        }

        public Builder onlineThumbnailPath(String onlineThumbnailPath) {
            entity.onlineThumbnailPath = onlineThumbnailPath;
            return this;
        }

        public Builder duration(long duration) {
            entity.duration = duration;
            return this;
        }

        public Builder size(long size) {
            entity.size = size;
            return this;
        }

        public Builder createTime(long createTime) {
            entity.createTime = createTime;
            return this;
        }

        public MediaEntity build() {
            return entity;
        }
    }
}
