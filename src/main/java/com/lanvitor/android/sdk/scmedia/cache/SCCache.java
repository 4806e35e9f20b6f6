/*
 * Static entry point for the media cache. install builds one local proxy cache server from an
 * SCCacheConfig and sets okdownload's parallel download limit; after that, URL lookups go through
 * that server. Prefetch and normal downloads become okdownload tasks queued through DownloadTasks
 * with fixed priorities, and prefetch tasks write into the same cache file the proxy resolves for
 * a URL. Cover frames and header sizes are handed to the CoverManager singleton. All state is
 * static and shared, so install must run first: the proxy methods dereference sCacheServer and
 * getSurplusSize reads mCacheConfig.
 */
package com.lanvitor.android.sdk.scmedia.cache;

import android.content.Context;

import com.lanvitor.android.sdk.scmedia.cache.cover.CoverManager;
import com.lanvitor.android.sdk.scmedia.cache.okdownload.DownloadTasks;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.lanvitor.android.sdk.scmedia.cache.proxy.HttpProxyCacheServer;
import com.lanvitor.android.sdk.scmedia.cache.proxy.StorageUtils;
import com.lanvitor.android.sdk.scmedia.cache.proxy.download.DownloadTransformListener;
import com.lanvitor.android.sdk.scmedia.cache.proxy.download.OnDownloadListener;
import com.lanvitor.android.sdk.scmedia.cache.proxy.download.PercentCancelDownloadListener;
import com.lanvitor.android.sdk.scmedia.cache.util.CacheUtils;
import com.lanvitor.android.sdk.scmedia.utils.SCMediaLog;

import java.io.File;
import java.util.List;

public class SCCache {
  /**
   * Priorities given to okdownload tasks. Pre-download (5) is the lowest of the three, so
   * cancelPreDownload's threshold of 5 leaves the normal (6) and playing (10) values above it.
   */
  public static final int PRIORITY_PLAYING_DOWNLOAD = 10;
  public static final int PRIORITY_PRE_DOWNLOAD = 5;
  public static final int PRIORITY_NORMAL_DOWNLOAD = 6;

  private static final String LOG_TAG = "scmedia-cache";

  private static SCCacheConfig mCacheConfig;

  /**
   * Written last in install, so a true value means sCacheServer and mCacheConfig are already set;
   * volatile lets isInit() read it without taking the class lock.
   */
  private volatile static boolean isInit;
  private static HttpProxyCacheServer sCacheServer; // 代理服务器 预加载 缓存转换

  /**
   * 初始化, 配置部分
   *
   * @param context    context
   * @param cacheConfig cacheConfig
   */
  public static synchronized void install(Context context, SCCacheConfig cacheConfig) {
    // Only the first install takes effect; a later call with a different config is ignored and the
    // original server and config stay.
    if (isInit) {
      return;
    }
    HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(context)
        .cacheDirectory(new File(cacheConfig.getCacheDir()))
        .fileNameGenerator(cacheConfig.getFileNameGenerator())
        .diskUsage(cacheConfig.getDiskUsage());
    // Global okdownload dispatcher setting, so the limit covers every task the dispatcher runs,
    // not only the tasks started here.
    DownloadDispatcher.setMaxParallelRunningCount(cacheConfig.getMaxParallelRunningCount());
    sCacheServer = builder.build();
    mCacheConfig = cacheConfig;
    isInit = true;
  }

  public static SCCacheConfig getCacheConfig() {
    return mCacheConfig;
  }

  /**
   * 清理缓存目录, 未初始化时返回 false
   *
   * @return 是否清理成功
   */
  public static boolean cleanCache() {
    // The local copy makes the null check and the use see the same reference; before install this
    // returns false without touching the disk.
    SCCacheConfig cacheConfig = mCacheConfig;
    if (cacheConfig != null) {
      return CacheUtils.cleanCache(cacheConfig.getCacheDir());
    }
    return false;
  }

  /**
   * 执行任何 SCCache 方法前, 必须先初始化完成
   *
   * @return 初始化完成的状态
   */
  public static boolean isInit() {
    return isInit;
  }


  /**
   * 获取代理服务地址(本地ip地址和端口号), 代理服务器会先检查资源是否缓存, 已缓存返回本地地址, 否则根据 url 制作本地地址
   *
   * @param originalUrl 视频原始地址
   * @return 代理服务器地址
   */
  public static String getProxyUrl(String originalUrl) {
    // Before install sCacheServer is null, so this call and the two lookups below throw
    // NullPointerException.
    return sCacheServer.getProxyUrl(originalUrl);
  }

  /**
   * 是否存在缓存
   *
   * @param originalUrl 原始地址
   * @return true 已缓存
   */
  public static boolean isCached(String originalUrl) {
    return sCacheServer.isCached(originalUrl);
  }

  /**
   * 获取缓存文件, 文件名由配置的 FileNameGenerator 生成
   *
   * @param originalUrl originalUrl
   * @return 缓存文件
   */
  public static File getCacheFile(String originalUrl) {
    return sCacheServer.getCacheFile(originalUrl);
  }


  /**
   * 预加载 默认100% 下载所有文件
   *
   * @param taskList list
   */
  public static void prefetchTask(List<String> taskList) {
    prefetchTask(taskList, 100);
  }

  /**
   * 预加载 已经完成或者正在运行、等待中的任务直接忽略
   *
   * @param taskList list
   */
  public static void prefetchTask(List<String> taskList, int percent) {
    DownloadTask task;
    StatusUtil.Status status;
    for (String taskUrl : taskList) {
      // The target file is the proxy's cache file for the URL, so a prefetched download fills the
      // file that playback later reads, and StatusUtil can match it against earlier tasks for the
      // same URL and file.
      task = new DownloadTask.Builder(taskUrl, getCacheFile(taskUrl))
          .setPriority(PRIORITY_PRE_DOWNLOAD)
          .setConnectionCount(1)
          .build();
      status = StatusUtil.getStatus(task);
      // 已完成、运行中或等待中的就不管了
      if (status == StatusUtil.Status.COMPLETED
          || status == StatusUtil.Status.RUNNING
          || status == StatusUtil.Status.PENDING) {
        continue;
      }
      // percent goes to the listener unchanged; the one-argument overload passes 100.
      DownloadTasks.enqueue(task, new PercentCancelDownloadListener(percent));
    }
  }

  /**
   * 停止预加载
   */
  public static void cancelPreDownload() {
    DownloadTasks.cancelAllLessAndEqualPriority(PRIORITY_PRE_DOWNLOAD);
  }

  /**
   * 停止下载
   *
   * @param videoUrl 视频地址
   */
  public static void cancelNormalDownload(String videoUrl) {
    // Looks the task up by URL in DownloadTasks; if none is found, nothing happens.
    DownloadTask task = DownloadTasks.findTaskByUrl(videoUrl);
    if (task != null) {
      task.cancel();
    }
  }

  public static void downloadNormalFile(final String url, final String fileDir, final OnDownloadListener onDownloadListener) {
    downloadNormalFile(url, fileDir, StorageUtils.generateFileNameWithUrl(url), onDownloadListener);
  }

  public static void downloadNormalFile(final String url, final String fileDir, String fileName, final OnDownloadListener onDownloadListener) {
    DownloadTask.Builder builder = new DownloadTask.Builder(url, fileDir, fileName);
    DownloadTask task = builder.setPriority(PRIORITY_NORMAL_DOWNLOAD)
        .setConnectionCount(1)
        .build();
    DownloadTasks.enqueue(task, new DownloadTransformListener(onDownloadListener));
  }

  /**
   * 获取帧
   */
  public static void getCoverBitmap(String videoCachePath, long startUs, boolean preview, CoverManager.CoverCallback callback) {
    CoverManager.getInstance().getCoverBitmap(videoCachePath, startUs, preview, callback);
  }

  /**
   * 获取剩余未下载的大小
   */
  public static void getSurplusSize(final String videoUrl, final CoverManager.HeaderCallback headerCallback) {
    // -1 marks that no breakpoint record was found, which includes the case where SCCache is not
    // installed.
    long totalSize = -1;
    if (isInit()) {
      // Reads okdownload's saved progress for the cache file, named from the same directory and
      // generator given to the proxy in install. Example: a total length of 10,000,000 bytes with
      // 4,000,000 already downloaded gives 6,000,000.
      BreakpointInfo breakpointInfo = StatusUtil.getCurrentInfo(videoUrl,
          mCacheConfig.getCacheDir(),
          mCacheConfig.getFileNameGenerator().generate(videoUrl));
      if (breakpointInfo != null) {
        totalSize = breakpointInfo.getTotalLength() - breakpointInfo.getTotalOffset();
      }
    }
    if (totalSize == -1) {
      // With no record, the CoverManager header size is used and passed straight to the caller's
      // callback.
      CoverManager.getInstance().getHeader(videoUrl, new CoverManager.HeaderCallback() {
        @Override
        public void onHeaderBack(long headerSize) {
          SCMediaLog.logd(LOG_TAG, "getSurplusSize get with CoverManager:" + headerSize);
          headerCallback.onHeaderBack(headerSize);
        }
      });
    } else {
      SCMediaLog.logd(LOG_TAG, "getSurplusSize get with okdownload:" + totalSize);
      headerCallback.onHeaderBack(totalSize);
    }
  }

}
