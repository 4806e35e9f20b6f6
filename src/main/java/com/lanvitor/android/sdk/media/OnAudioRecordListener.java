package com.lanvitor.android.sdk.media;

/**
 * Told how a recording ended: its path (online when uploaded) and its text, or an error.
 */
public interface OnAudioRecordListener {
    void onRecordSuccess(String path, String audioText);

    /**
     * errorCode is a string, passed along with a readable message.
     */
    void onRecordError(String errorCode, String errorMessage);
}
