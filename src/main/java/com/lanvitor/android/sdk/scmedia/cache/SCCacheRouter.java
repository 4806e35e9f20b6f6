/*
 * Adapter that exposes SCCache to the Router module. install builds an LRU-enabled config from
 * plain arguments. The download, cover and size methods turn SCCache callbacks into maps delivered
 * through Router.invokeCallback under the caller's requestCode. Calls that use the proxy, such as
 * getProxyUrl, need install to have run first.
 */
package com.lanvitor.android.sdk.scmedia.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.scmedia.cache.cover.CoverManager;
import com.lanvitor.android.sdk.scmedia.cache.proxy.StorageUtils;
import com.lanvitor.android.sdk.scmedia.cache.proxy.download.OnDownloadListener;
import com.lanvitor.android.sdk.scmedia.cache.util.AlbumUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SCCacheRouter {

  /**
   * 初始化 设置缓存目录, 开启 lru 策略, 限定缓存空间的大小, 限制下载并发任务数量
   *
   * @param context         context
   * @param cacheDir        缓存的目录, 为空时使用默认目录
   * @param lruCacheSize    限定缓存空间的大小(字节byte 单位), 不大于 1024 时默认 1GB
   * @param maxParallelRunningCount 限制下载并发任务数量, 不大于 0 时默认 6
   */
  public static void install(Context context, String cacheDir, long lruCacheSize, int maxParallelRunningCount) {
    // LRU is always on here, so lruCacheSize caps the cache through TotalSizeLruDiskUsage; if
    // SCCache is already installed, this config is discarded.
    SCCacheConfig cacheConfig = new SCCacheConfig.Builder(context)
        .setCacheDir(cacheDir)
        .setEnableLruCache(true)
        .setLruCacheSize(lruCacheSize)
        .setMaxParallelRunningCount(maxParallelRunningCount)
        .build();
    SCCache.install(context, cacheConfig);
  }

  public static boolean cleanCache() {
    return SCCache.cleanCache();
  }

  /**
   * 获取代理服务地址
   */
  public static String getProxyUrl(String originalUrl) {
    return SCCache.getProxyUrl(originalUrl);
  }

  /**
   * 预加载 已经完成或者正在运行、等待中的任务直接忽略
   *
   * @param taskList  url 列表
   * @param percent 最大下载进度
   */
  public static void prefetchTask(List<String> taskList, int percent) {
    SCCache.prefetchTask(taskList, percent);
  }

  /**
   * 停止预加载
   */
  public static void cancelPreDownload() {
    SCCache.cancelPreDownload();
  }

  public static void downloadAndScanVideo(final Context applicationContext, String url, final boolean isToAlbum, Boolean isFileNameWithTime, final int requestCode) {
    // A null isFileNameWithTime counts as false, which gives the URL-based name.
    String fileName = (isFileNameWithTime != null && isFileNameWithTime) ? StorageUtils.generateFileNameWithTime(url) : StorageUtils.generateFileNameWithUrl(url);
    // Saves into the media directory from AlbumUtils.getMediaDirCreate, not into the proxy cache
    // directory.
    String fileDir = AlbumUtils.getMediaDirCreate(applicationContext);
    SCCache.downloadNormalFile(url, fileDir, fileName, new OnDownloadListener() {
      @Override
      public void onComplete(String originalUrl, String url) {
        // addToAlbum runs before the callback, so the receiver hears of completion only after it
        // returns.
        if (isToAlbum) {
          AlbumUtils.addToAlbum(applicationContext, url);
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("event", "onComplete");
        result.put("isSuccess", true);
        result.put("downloadUrl", originalUrl);
        result.put("fileUrl", url);
        Router.invokeCallback(requestCode, result);
      }

      @Override
      public void onError(int code, String errorMsg) {
        // Failures also report event onComplete; receivers tell them apart by isSuccess and get
        // errorCode and errorMsg in place of the URLs.
        Map<String, Object> result = new HashMap<>(4);
        result.put("event", "onComplete");
        result.put("isSuccess", false);
        result.put("errorCode", code);
        result.put("errorMsg", errorMsg);
        Router.invokeCallback(requestCode, result);
      }

      @Override
      public void onProgress(String originalUrl, int progress) {
        Map<String, Object> result = new HashMap<>(2);
        result.put("event", "onProgress");
        result.put("progress", progress);
        result.put("downloadUrl", originalUrl);
        // Progress goes through the three-argument invokeCallback with false, unlike the two final
        // events.
        Router.invokeCallback(requestCode, result, false);
      }
    });
  }

  public static void cancelDownload(Context context, String originalUrl, int requestCode) {
    // Only the URL is used: the queued task for it is cancelled, or nothing happens if there is
    // none.
    SCCache.cancelNormalDownload(originalUrl);
  }

  /**
   * 获取视频画面
   *
   * @param videoUrl    视频地址
   * @param startUs     获取画面的时间点
   * @param requestCode code
   */
  public static void getCover(final String videoUrl, long startUs, final int requestCode) {
    // preview is always true here; only onBitmapBack reports to the router, and the duration
    // callback does nothing.
    SCCache.getCoverBitmap(videoUrl, startUs, true, new CoverManager.CoverCallback() {
      @Override
      public void onBitmapBack(String videoUrl, Bitmap bitmap) {
        Map<String, Object> result = new HashMap<>(1);
        result.put("bitmap", bitmap);
        Router.invokeCallback(requestCode, result);
      }

      @Override
      public void onDurationBack(long duration) {
      }
    });
  }

  public static void getSurplusSize(String videoUrl, final int requestCode) {
    // surplusSize is the remaining byte count from okdownload's record, or the CoverManager header
    // size when no record exists.
    SCCache.getSurplusSize(videoUrl, new CoverManager.HeaderCallback() {
      @Override
      public void onHeaderBack(long headerSize) {
        Map<String, Object> result = new HashMap<>(1);
        result.put("surplusSize", headerSize);
        Router.invokeCallback(requestCode, result);
      }
    });
  }

}
