package com.lanvitor.android.sdk.scmedia.cache.util;

import java.io.File;

public final class CacheUtils {
    private CacheUtils() {
    }

    /**
     * Deletes everything in the cache folder; true when nothing is left.
     */
    public static boolean cleanCache(String cacheDir) {
        return deleteContents(new File(cacheDir));
    }

    /**
     * Works depth-first because a folder can only be deleted once it is empty. A missing folder
     * gives null from listFiles() and counts as success. The top folder itself is kept.
     */
    private static boolean deleteContents(File dir) {
        File[] files = dir.listFiles();
        boolean all = true;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    all &= deleteContents(file);
                }
                all &= file.delete();
            }
        }
        return all;
    }
}
