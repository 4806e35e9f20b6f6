package com.lanvitor.android.sdk.scmedia.cache.proxy.file;

import java.io.File;

/**
 * Keeps every cache file.
 */
public class UnlimitedDiskUsage implements DiskUsage {
    /**
     * Nothing is ever deleted, so the folder grows without bound.
     */
    @Override
    public void touch(File file) {
    }
}
