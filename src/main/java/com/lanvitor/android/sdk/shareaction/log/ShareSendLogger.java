/*
 * Collects details about one share attempt into a single static ShareFollowField and sends them
 * through a registered ISendLog. addISendLog must first receive a non-null logger, because that
 * call creates the holder; until then every add method, beginSendBugtags and clearContent does
 * nothing. Callers fill in the image URL, local path, folder size, free memory and exception.
 * beginSendBugtags then sends the exception together with the holder's toString text, and
 * clearContent resets the holder for the next attempt.
 */
package com.lanvitor.android.sdk.shareaction.log;

/**
 * 分享发送日志
 */
public class ShareSendLogger {

    private static ISendLog sISendLog;
    private static ShareFollowField sFollowField;

    /**
     * 传递ISendLog的实例，来发送日志
     *
     * @param mISendLog mISendLog实例
     */
    public static void addISendLog(ISendLog mISendLog) {
        // Passing null clears the logger but keeps any earlier holder, so beginSendBugtags skips
        // sending until a logger is set again.
        sISendLog = mISendLog;
        if (mISendLog != null) {
            // Each non-null logger gets a fresh, empty holder, which drops any fields set before
            // this call.
            sFollowField = new ShareFollowField();
        }
    }

    /**
     * 发送BugTags
     */
    public static void beginSendBugtags() {
        if (sISendLog != null && sFollowField != null) {
            sISendLog.sendBugtags(sFollowField.e, sFollowField.toString());
        }
    }

    public static void clearContent() {
        if (sFollowField != null) {
            sFollowField.clearContent();
        }
    }

    /**
     * URL
     *
     * @param imageUrl
     */
    public static void addImageUrl(String imageUrl) {
        if (sFollowField != null) {
            sFollowField.imageUrl = imageUrl;
        }
    }

    /**
     * 本地缓存路径
     *
     * @param imageLocalPath
     */
    public static void addImageLocalPath(String imageLocalPath) {
        if (sFollowField != null) {
            sFollowField.imageLocalPath = imageLocalPath;
        }
    }

    /**
     * 缓存文件夹大小
     *
     * @param cacheFileFolderSize
     */
    public static void addCacheFileFolderSize(String cacheFileFolderSize) {
        if (sFollowField != null) {
            sFollowField.cacheFileFolderSize = cacheFileFolderSize;
        }
    }

    /**
     * 剩余内存
     *
     * @param availableMemorySize
     */
    public static void addAvailableMemorySize(String availableMemorySize) {
        if (sFollowField != null) {
            sFollowField.availableMemorySize = availableMemorySize;
        }
    }

    /**
     * 异常
     *
     * @param e
     */
    public static void addException(Exception e) {
        if (sFollowField != null) {
            // Only one exception is kept, so a later call overwrites an earlier one.
            sFollowField.e = e;
        }
    }
}
