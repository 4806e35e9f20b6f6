package com.lanvitor.android.sdk.scmedia.uploader;

/**
 * Told of each change of an upload's state.
 */
public interface ISCUploadCallback {
    void onStatusChange(SCUploadStatusInfo info);
}
