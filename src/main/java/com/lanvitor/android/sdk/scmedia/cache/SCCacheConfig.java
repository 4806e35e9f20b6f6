/*
 * Holds the cache settings that SCCache.install reads: cache directory, file name generator, disk
 * usage policy, okdownload parallel count and two sync buffer intervals. The constructor is
 * package-private, so outside code gets instances from Builder. Builder.build() fills in defaults
 * and derives diskUsage from enableLruCache and lruCacheSize. The setters change only this object.
 * install reads the directory, generator, disk usage and parallel count once, while cleanCache and
 * getSurplusSize read the directory and generator again on each call.
 */
package com.lanvitor.android.sdk.scmedia.cache;

import android.content.Context;
import android.text.TextUtils;

import com.lanvitor.android.sdk.scmedia.cache.proxy.StorageUtils;
import com.lanvitor.android.sdk.scmedia.cache.proxy.file.DiskUsage;
import com.lanvitor.android.sdk.scmedia.cache.proxy.file.FileNameGenerator;
import com.lanvitor.android.sdk.scmedia.cache.proxy.file.Md5FileNameGenerator;
import com.lanvitor.android.sdk.scmedia.cache.proxy.file.TotalSizeLruDiskUsage;
import com.lanvitor.android.sdk.scmedia.cache.proxy.file.UnlimitedDiskUsage;

public class SCCacheConfig {
  /**
   * 1024 * 1024 * 1024 = 1,073,741,824 bytes, which still fits in int before widening to long.
   */
  private static final long DEFAULT_CACHE_SIZE = 1024 * 1024 * 1024; // 默认 1GB 空间用于缓存
  private static final int DEFAULT_MAX_PARALLEL_RUNNING_COUNT = 6; // 默认允许最大下载数量
  private static final int DEFAULT_PLAY_SYNC_BUFFER_MILLIS = 200;
  private static final int DEFAULT_DOWNLOAD_SYNC_BUFFER_MILLIS = 1000;

  private String cacheDir;
  private FileNameGenerator fileNameGenerator;

  // cache
  private boolean enableLruCache; // 开启后 diskUsage 失效
  /**
   * Used only by Builder.build() to size TotalSizeLruDiskUsage, so it has no effect when
   * enableLruCache is false.
   */
  private long lruCacheSize;  // lru 才存在的
  private int maxParallelRunningCount; // okdownload 必备
  private DiskUsage diskUsage;

  // playersync
  private int playSyncBufferIntervalMillis;
  /**
   * Like playSyncBufferIntervalMillis, this is carried through unchanged; SCCache.install reads
   * neither interval.
   */
  private int downloadSyncSyncBufferIntervalMillis;

  SCCacheConfig(String cacheDir, FileNameGenerator fileNameGenerator, boolean enableLruCache, long lruCacheSize, int maxParallelRunningCount, DiskUsage diskUsage, int playSyncBufferIntervalMillis, int downloadSyncSyncBufferIntervalMillis) {

    this.cacheDir = cacheDir;
    this.fileNameGenerator = fileNameGenerator;
    this.enableLruCache = enableLruCache;
    this.lruCacheSize = lruCacheSize;
    this.maxParallelRunningCount = maxParallelRunningCount;
    this.diskUsage = diskUsage;
    this.playSyncBufferIntervalMillis = playSyncBufferIntervalMillis;
    this.downloadSyncSyncBufferIntervalMillis = downloadSyncSyncBufferIntervalMillis;
  }

  public String getCacheDir() {
    return cacheDir;
  }

  public void setCacheDir(String cacheDir) {
    this.cacheDir = cacheDir;
  }

  public FileNameGenerator getFileNameGenerator() {
    return fileNameGenerator;
  }

  public void setFileNameGenerator(FileNameGenerator fileNameGenerator) {
    this.fileNameGenerator = fileNameGenerator;
  }

  public boolean isEnableLruCache() {
    return enableLruCache;
  }

  public void setEnableLruCache(boolean enableLruCache) {
    this.enableLruCache = enableLruCache;
  }

  public long getLruCacheSize() {
    return lruCacheSize;
  }

  public void setLruCacheSize(long lruCacheSize) {
    this.lruCacheSize = lruCacheSize;
  }

  public int getMaxParallelRunningCount() {
    return maxParallelRunningCount;
  }

  public void setMaxParallelRunningCount(int maxParallelRunningCount) {
    this.maxParallelRunningCount = maxParallelRunningCount;
  }

  public DiskUsage getDiskUsage() {
    return diskUsage;
  }

  public void setDiskUsage(DiskUsage diskUsage) {
    this.diskUsage = diskUsage;
  }

  public int getPlaySyncBufferIntervalMillis() {
    return playSyncBufferIntervalMillis;
  }

  public void setPlaySyncBufferIntervalMillis(int playSyncBufferIntervalMillis) {
    this.playSyncBufferIntervalMillis = playSyncBufferIntervalMillis;
  }

  public int getDownloadSyncSyncBufferIntervalMillis() {
    return downloadSyncSyncBufferIntervalMillis;
  }

  public void setDownloadSyncSyncBufferIntervalMillis(int downloadSyncSyncBufferIntervalMillis) {
    this.downloadSyncSyncBufferIntervalMillis = downloadSyncSyncBufferIntervalMillis;
  }

  public static class Builder {
    private Context context;
    private String cacheDir;
    private FileNameGenerator fileNameGenerator;
    // cache
    private boolean enableLruCache; // 开启后 diskUsage 失效
    private long lruCacheSize;  // lru 才存在的
    /**
     * Zero until set; build() turns zero or negative into 6.
     */
    private int maxParallelRunningCount; // okdownload 必备
    private DiskUsage diskUsage;
    // playersync
    private int playSyncBufferIntervalMillis = DEFAULT_PLAY_SYNC_BUFFER_MILLIS;
    private int downloadSyncSyncBufferIntervalMillis = DEFAULT_DOWNLOAD_SYNC_BUFFER_MILLIS;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setCacheDir(String cacheDir) {
      this.cacheDir = cacheDir;
      return this;
    }

    public Builder setEnableLruCache(boolean enableLruCache) {
      this.enableLruCache = enableLruCache;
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

    /**
     * build() always assigns diskUsage from enableLruCache, so a value set here does not reach the
     * built config.
     */
    public Builder setDiskUsage(DiskUsage diskUsage) {
      this.diskUsage = diskUsage;
      return this;
    }

    public Builder setDownloadSyncSyncBufferIntervalMillis(int downloadSyncSyncBufferIntervalMillis) {
      this.downloadSyncSyncBufferIntervalMillis = downloadSyncSyncBufferIntervalMillis;
      return this;
    }

    public Builder setPlaySyncBufferIntervalMillis(int playSyncBufferIntervalMillis) {
      this.playSyncBufferIntervalMillis = playSyncBufferIntervalMillis;
      return this;
    }

    public Builder setFileNameGenerator(FileNameGenerator fileNameGenerator) {
      this.fileNameGenerator = fileNameGenerator;
      return this;
    }

    public SCCacheConfig build() {
      // 精简默认配置
      cacheDir = TextUtils.isEmpty(cacheDir) ? StorageUtils.getIndividualCacheDirectory(context).getAbsolutePath() : cacheDir;
      fileNameGenerator = fileNameGenerator == null ? new Md5FileNameGenerator() : fileNameGenerator;
      // Sizes of 1024 bytes or less, including the unset 0, become 1GB; a size of 2048 is kept.
      lruCacheSize = lruCacheSize <= 1024 ? DEFAULT_CACHE_SIZE : lruCacheSize;
      // With LRU on, disk usage is an LRU capped at lruCacheSize bytes; otherwise usage is
      // unlimited.
      diskUsage = enableLruCache ? new TotalSizeLruDiskUsage(lruCacheSize) : new UnlimitedDiskUsage();
      maxParallelRunningCount = maxParallelRunningCount <= 0 ? DEFAULT_MAX_PARALLEL_RUNNING_COUNT : maxParallelRunningCount;
      // Only negative values are reset: -1 becomes 200 ms, while 0 is kept as 0.
      playSyncBufferIntervalMillis = playSyncBufferIntervalMillis < 0 ? DEFAULT_PLAY_SYNC_BUFFER_MILLIS : playSyncBufferIntervalMillis;
      downloadSyncSyncBufferIntervalMillis = downloadSyncSyncBufferIntervalMillis < 0 ? DEFAULT_DOWNLOAD_SYNC_BUFFER_MILLIS : downloadSyncSyncBufferIntervalMillis;

      return new SCCacheConfig(cacheDir, fileNameGenerator, enableLruCache, lruCacheSize, maxParallelRunningCount, diskUsage, playSyncBufferIntervalMillis, downloadSyncSyncBufferIntervalMillis);
    }


  }
}
