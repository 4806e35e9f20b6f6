package com.lanvitor.android.sdk.prome.download;

/**
 * Progress of one package download. onPause gives the cause: 1 HTTP error, 2 left Wi-Fi, 3 disconnected,
 * 4 out of space, 5 other error, 6 network changed.
 */
public interface DownloadListener {
    void onStart();

    /**
     * For example, currBytes 512 of totalBytes 2048 is 25%.
     */
    void onProgress(long currBytes, long totalBytes);

    void onFinish(String targetPath);

    void onPause(int cause);
}
