/*
 * Gives callers static access to the video cache module through SCMediaRouterUtils, addressed by a
 * module name and a method name, with arguments passed in a map. The install flag holds the result
 * of the install call. Every other method checks it first and falls back when it is false: proxy
 * lookup returns the original URL, cleaning returns false, and prefetching and cancelling do
 * nothing.
 */
package com.lanvitor.android.sdk.scmedia.api.player.cache;

import android.content.Context;

import com.lanvitor.android.sdk.scmedia.api.util.SCMediaRouterUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频缓存的api入口
 */
public class SCMediaCache {

    private static final String moduleName = "scmedia_cache";

    private static boolean install = false;

    /**
     * 安装视频缓存
     *
     * @param context 上下文
     */
    public static void install(Context context) {
        // Only the parallel count (3) is set, so the cache directory stays null and the LRU size
        // stays 0 when they are handed to the module.
        SCMediaCacheConfig mediaCacheConfig = new SCMediaCacheConfig.Builder(context).setMaxParallelRunningCount(3).build();
        install(context, mediaCacheConfig);
    }

    /**
     * 安装视频缓存
     *
     * @param context 上下文
     */
    private static void install(Context context, SCMediaCacheConfig scMediaCacheConfig) {
        Map<String, Object> params = new HashMap<>();
        params.put("context", context);
        params.put("cacheDir", scMediaCacheConfig.getCacheDir());
        params.put("lruCacheSize", scMediaCacheConfig.getLruCacheSize());
        params.put("maxParallelRunningCount", scMediaCacheConfig.getMaxParallelRunningCount());
        // The flag is overwritten by each call, so a later install that fails turns every cache
        // method back into its fallback.
        install = SCMediaRouterUtils.callNoReturn(moduleName, "install", params);
    }

    /**
     * 获取播放器对应的代理url
     *
     * @param url 真实URL
     * @return 代理URL
     */
    public static String getProxyUrl(String url) {
        if (!install) {
            // Without installation the player uses the original URL, so enabling needCache alone
            // changes nothing.
            return url;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        return (String) SCMediaRouterUtils.call(moduleName, "getProxyUrl", params);
    }

    /**
     * 设置需要预缓存的url列表
     *
     * @param downloadList 下载列表
     */
    public static void prefetchTask(List<String> downloadList) {
        // Percent 100 asks the module to prefetch each listed URL in full.
        prefetchTask(downloadList, 100);
    }

    /**
     * 设置需要预缓存的url列表
     *
     * @param downloadList:需要预加载的URL列表
     * @param percent:        预加载的百分比 如：90% 值为：90
     */
    public static void prefetchTask(List<String> downloadList, int percent) {
        if (!install) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("downloadList", downloadList);
        params.put("percent", percent);
        SCMediaRouterUtils.callNoReturn(moduleName, "prefetchTask", params);
    }

    /**
     * 删除缓存中的文件
     *
     * @return true 成功，false 失败
     */
    public static boolean cleanCache() {
        if (!install) {
            return false;
        }
        return (boolean) SCMediaRouterUtils.call(moduleName, "cleanCache", null);
    }

    /**
     * 取消预下载提交的全部任务
     */
    public static void cancelPreDownload() {
        if (!install) {
            return;
        }
        SCMediaRouterUtils.callNoReturn(moduleName, "cancelPreDownload", null);
    }
}
