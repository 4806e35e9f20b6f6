package com.lanvitor.android.sdk.scmedia.cache.proxy.file;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps the cache folder under a total size, deleting the files used longest ago first.
 */
public class TotalSizeLruDiskUsage implements DiskUsage {
    private final long maxSize;

    public TotalSizeLruDiskUsage(long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive number!");
        }
        this.maxSize = maxSize;
    }

    @Override
    public synchronized void touch(File file) {
        // The file is stamped newest before sorting, so it sorts last and is evicted last.
        file.setLastModified(System.currentTimeMillis());
        File[] files = file.getParentFile() == null ? null : file.getParentFile().listFiles();
        if (files == null) {
            return;
        }
        // Sorts oldest first, so deletion starts with the files used longest ago.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Deletes until the total fits. The touched file is never deleted, so it alone can keep
        // the folder above maxSize.
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            if (!f.equals(file)) {
                total -= f.length();
                f.delete();
            }
        }
    }
}
