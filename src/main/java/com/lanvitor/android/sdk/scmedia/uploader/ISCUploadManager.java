package com.lanvitor.android.sdk.scmedia.uploader;

import android.content.Context;

import java.util.List;

/**
 * Compresses and uploads videos, grouped by key, and remembers unfinished ones.
 */
public interface ISCUploadManager {
    void init(Context context);

    /**
     * Starts (or takes up again) filePath under key; true when it was already known.
     */
    boolean upload(String key, String filePath, int compressLevel, boolean section, ISCUploadCallback callback);

    boolean cancel(String key, String uri);

    boolean pause(String key, String uri);

    List<SCUploadStatusInfo> queryState(String key, String uri);
}
