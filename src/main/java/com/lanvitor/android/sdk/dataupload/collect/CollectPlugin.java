package com.lanvitor.android.sdk.dataupload.collect;

import android.app.Application;

import com.lanvitor.android.sdk.dataupload.upload.CollectBehavior;

/**
 * A source of records registered with UploadManager. Its code names its file and its upload
 * strategy; it hands its records in through the behaviour it is given.
 */
public interface CollectPlugin<T extends IDataPacket> {

    /**
     * Called once, from register, on the caller's thread.
     */
    void onTriggered(Application application, CollectBehavior<T> behavior);

    /**
     * Names the file (v1_<code>.csv) and the key in UploadManager. A second plugin with the same
     * code replaces the first.
     */
    String pluginCode();
}
