package com.lanvitor.android.sdk.shareaction.log;

/**
 * 分享失败时跟踪的现场信息
 */
public class ShareFollowField {

    public String imageUrl;
    public String imageLocalPath;
    public String cacheFileFolderSize;
    public String availableMemorySize;
    public Exception e;

    /**
     * Clears every field, so one object can be reused for the next failure.
     */
    public void clearContent() {
        imageUrl = null;
        imageLocalPath = null;
        cacheFileFolderSize = null;
        availableMemorySize = null;
        e = null;
    }

    /**
     * The exception e is not part of this text.
     */
    @Override
    public String toString() {
        return "imageUrl=" + imageUrl + "\nimageLocalPath=" + imageLocalPath
            + "\ncacheFileFolderSize=" + cacheFileFolderSize + "\navailableMemorySize=" + availableMemorySize;
    }
}
