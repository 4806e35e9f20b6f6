package com.lanvitor.android.sdk.scmedia.editor.videosynthesis;

/**
 * Progress in percent, the result's path, or the engine's error code.
 */
public interface SCVideoSynthesisCallback {
    void onProgress(int progress);

    void onCompletion(String path);

    void onError(int errorCode);
}
