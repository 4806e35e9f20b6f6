/*
 * Holds the three values used to install the video cache: directory, LRU size in a long, and
 * maximum parallel tasks. The constructor has package access, so outside this package instances
 * come only from Builder. Builder collects values through chained setters and copies them as they
 * stand, so any value never set stays at its default of null or 0.
 */
package com.lanvitor.android.sdk.scmedia.api.player.cache;

import android.content.Context;

/**
 * 视频缓存配置
 */

public class SCMediaCacheConfig {
    private String cacheDir;//缓存文件目录
    private long lruCacheSize;//lru的缓存大小
    private int maxParallelRunningCount;//最大并行运行数

    /**
     * Takes the values as given, with no checks on range or null.
     */
    SCMediaCacheConfig(String cacheDir, long lruCacheSize, int maxParallelRunningCount) {
        this.cacheDir = cacheDir;
        this.lruCacheSize = lruCacheSize;
        this.maxParallelRunningCount = maxParallelRunningCount;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public long getLruCacheSize() {
        return lruCacheSize;
    }

    public int getMaxParallelRunningCount() {
        return maxParallelRunningCount;
    }

    public static class Builder {
        private boolean enableLruCache;//是否需要启动LRU
        private String cacheDir;//缓存文件目录
        private long lruCacheSize;//lru的缓存大小
        private int maxParallelRunningCount;//最大并行运行数

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setLruCacheSize(long lruCacheSize) {
            this.lruCacheSize = lruCacheSize;
            return this;
        }

        public Builder setMaxParallelRunningCount(int maxParallelRunningCount) {
            this.maxParallelRunningCount = maxParallelRunningCount;
            return this;
        }

        public SCMediaCacheConfig build() {
            // Copies the current values at call time, so later setter calls do not change a config
            // that was already built.
            return new SCMediaCacheConfig(cacheDir, lruCacheSize, maxParallelRunningCount);
        }
    }
}
