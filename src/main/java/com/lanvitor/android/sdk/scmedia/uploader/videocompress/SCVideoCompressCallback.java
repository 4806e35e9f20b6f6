package com.lanvitor.android.sdk.scmedia.uploader.videocompress;

/**
 * Progress in percent, the compressed file's path, or the engine's error code.
 */
public interface SCVideoCompressCallback {
    void onProgress(int percent);

    void onCompletion(String compressFilePath);

    void onError(int errorCode);
}
