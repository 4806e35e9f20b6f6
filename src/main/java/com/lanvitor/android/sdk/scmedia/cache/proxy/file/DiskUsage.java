package com.lanvitor.android.sdk.scmedia.cache.proxy.file;

import java.io.File;
import java.io.IOException;

/**
 * Told of each cache file used, so that it can keep the cache within bounds.
 */
public interface DiskUsage {
    /**
     * Called after a cache file is used; an implementation may delete other files then.
     */
    void touch(File file) throws IOException;
}
