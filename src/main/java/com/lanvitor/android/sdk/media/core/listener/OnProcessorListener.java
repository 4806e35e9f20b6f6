package com.lanvitor.android.sdk.media.core.listener;

import com.lanvitor.android.sdk.media.core.model.MediaEntity;

/**
 * Follows one asynchronous processing (upload) of one media file; progress runs from 0 to 100.
 */
public interface OnProcessorListener {
    /**
     * A percentage from 0 to 100 for the one file being processed.
     */
    void onProgress(int progress);

    void onStart(MediaEntity media);

    void onSuccess(MediaEntity mediaEntity);

    void onFailed(String errorMsg);
}
