package com.lanvitor.android.sdk.scmedia.cache.proxy;

import java.io.File;

/**
 * Told how much of a url's cache file is there.
 */
public interface CacheListener {
    /**
     * The proxy server treats 100 as a complete file.
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
