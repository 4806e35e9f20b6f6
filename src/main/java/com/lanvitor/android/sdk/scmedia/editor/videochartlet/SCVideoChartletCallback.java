package com.lanvitor.android.sdk.scmedia.editor.videochartlet;

/**
 * Progress in percent, the result's path, or the engine's error code.
 */
public interface SCVideoChartletCallback {
    void onProgress(int progress);

    void onCompletion(String path);

    void onError(int errorCode);
}
