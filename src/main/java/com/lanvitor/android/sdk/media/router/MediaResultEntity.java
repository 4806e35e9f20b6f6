package com.lanvitor.android.sdk.media.router;

/**
 * One entry of the media upload JSON: a local path and "image" or "video".
 */
public class MediaResultEntity {
    /**
     * Holds "image" or "video" as the JSON gives it.
     */
    private String mediaType;
    private String path;

    public String getMediaType() {
        return mediaType;
    }

    public String getPath() {
        return path;
    }
}
