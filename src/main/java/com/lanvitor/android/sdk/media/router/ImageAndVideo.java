package com.lanvitor.android.sdk.media.router;

/**
 * One entry of the browserMedia route's "medias" JSON.
 */
public class ImageAndVideo {
    private String mediaType;
    private String mediaUrl;
    private String cover;
    /**
     * There are no setters or constructor, so these values come only from reading the JSON.
     */
    private long duration;

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getCover() {
        return cover;
    }

    public long getDuration() {
        return duration;
    }
}
