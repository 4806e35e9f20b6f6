package com.lanvitor.android.sdk.dataupload.upload;

import com.lanvitor.android.sdk.dataupload.collect.CollectPlugin;
import com.lanvitor.android.sdk.dataupload.collect.IDataPacket;

import java.util.Collections;
import java.util.List;

/**
 * What a plugin does with the records it collected: hands them to UploadManager under its code.
 */
public final class CollectBehavior<T extends IDataPacket> {

    private final CollectPlugin<T> mPlugin;

    /**
     * Package-private so only this package hands behaviours to plugins.
     */
    CollectBehavior(CollectPlugin<T> plugin) {
        mPlugin = plugin;
    }

    public void submit(T packet) {
        submitList(Collections.singletonList(packet));
    }

    /**
     * The list is read later on the upload worker thread, not copied, so callers must not change
     * it after submitting.
     */
    public void submitList(List<T> packets) {
        UploadManager.save(mPlugin, packets);
    }
}
