package com.lanvitor.android.sdk.scmedia.cache.proxy.download;

/**
 * Follows one download: percent progress, the local file when done, or an error code.
 */
public interface OnDownloadListener {
    /**
     * url is where the finished download is; originalUrl is the one that was requested.
     */
    void onComplete(String originalUrl, String url);

    void onError(int code, String errorMsg);

    void onProgress(String originalUrl, int progress);
}
