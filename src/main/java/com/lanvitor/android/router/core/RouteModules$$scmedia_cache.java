package com.lanvitor.android.router.core;

import android.content.Context;

import com.lanvitor.android.sdk.scmedia.cache.SCCacheRouter;

import java.util.List;
import java.util.Map;

/**
 * Module for scmedia_cache (the video cache), which SCMediaCache calls by name and SCCacheUtils by
 * scc://getCover/scmedia_cache and scc://getSurplusSize/scmedia_cache.
 */
class RouteModules$$scmedia_cache extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        methods.add(new MethodInfo(this, SCCacheRouter.class, false, void.class, "install", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("context", Context.class, true), new MethodInfo.ParamInfo("cacheDir", String.class, true), new MethodInfo.ParamInfo("lruCacheSize", Long.class, true), new MethodInfo.ParamInfo("maxParallelRunningCount", Integer.class, true)}) {
            public Object invoke(Map<String, Object> params) {
                // SCMediaCache hands the context as a named parameter; a route call has it under null.
                Context context = (Context) (params.get("context") != null ? params.get("context") : params.get(null));
                Long lruCacheSize = (Long) params.get("lruCacheSize");
                Integer maxParallelRunningCount = (Integer) params.get("maxParallelRunningCount");
                // A missing cache size or parallel count is passed on as 0.
                SCCacheRouter.install(context, (String) params.get("cacheDir"), lruCacheSize == null ? 0 : lruCacheSize, maxParallelRunningCount == null ? 0 : maxParallelRunningCount);
                // void.class is returned to mark a method without a result.
                return void.class;
            }
        });
        methods.add(new MethodInfo(this, SCCacheRouter.class, false, Boolean.class, "cleanCache") {
            public Object invoke(Map<String, Object> params) {
                return SCCacheRouter.cleanCache();
            }
        });
        methods.add(new MethodInfo(this, SCCacheRouter.class, false, String.class, "getProxyUrl", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("url", String.class, false)}) {
            public Object invoke(Map<String, Object> params) {
                return SCCacheRouter.getProxyUrl((String) params.get("url"));
            }
        });
        methods.add(new MethodInfo(this, SCCacheRouter.class, false, void.class, "prefetchTask", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("downloadList", List.class, false), new MethodInfo.ParamInfo("percent", Integer.class, true)}) {
            @SuppressWarnings("unchecked")
            public Object invoke(Map<String, Object> params) {
                Integer percent = (Integer) params.get("percent");
                // A missing percent means 100.
                SCCacheRouter.prefetchTask((List<String>) params.get("downloadList"), percent == null ? 100 : percent);
                return void.class;
            }
        });
        methods.add(new MethodInfo(this, SCCacheRouter.class, false, void.class, "cancelPreDownload") {
            public Object invoke(Map<String, Object> params) {
                SCCacheRouter.cancelPreDownload();
                return void.class;
            }
        });
        // Declaring __RouterId__ makes MethodCallable take a request code and register the
        // caller's callback under it, so the result can come back later.
        methods.add(new MethodInfo(this, SCCacheRouter.class, false, void.class, "downloadAndScanVideo", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false), new MethodInfo.ParamInfo("url", String.class, false), new MethodInfo.ParamInfo("isToAlbum", Boolean.class, true), new MethodInfo.ParamInfo("isFileNameWithTime", Boolean.class, true)}) {
            public Object invoke(Map<String, Object> params) {
                Boolean isToAlbum = (Boolean) params.get("isToAlbum");
                // A missing isToAlbum means false, while isFileNameWithTime is passed on even when
                // null. The application context keeps the download from holding the calling
                // activity.
                SCCacheRouter.downloadAndScanVideo(((Context) params.get(null)).getApplicationContext(), (String) params.get("url"), isToAlbum != null && isToAlbum, (Boolean) params.get("isFileNameWithTime"), (Integer) params.get("__RouterId__"));
                return void.class;
            }
        });
        methods.add(new MethodInfo(this, SCCacheRouter.class, false, void.class, "cancelDownload", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false), new MethodInfo.ParamInfo("url", String.class, false)}) {
            public Object invoke(Map<String, Object> params) {
                // The request code is passed on as it is.
                SCCacheRouter.cancelDownload((Context) params.get(null), (String) params.get("url"), (Integer) params.get("__RouterId__"));
                return void.class;
            }
        });
        methods.add(new MethodInfo(this, SCCacheRouter.class, false, void.class, "getCover", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false), new MethodInfo.ParamInfo("videoUrl", String.class, false), new MethodInfo.ParamInfo("captureTime", Long.class, true)}) {
            public Object invoke(Map<String, Object> params) {
                Long captureTime = (Long) params.get("captureTime");
                // A missing captureTime is passed on as 0.
                SCCacheRouter.getCover((String) params.get("videoUrl"), captureTime == null ? 0 : captureTime, (Integer) params.get("__RouterId__"));
                return void.class;
            }
        });
        methods.add(new MethodInfo(this, SCCacheRouter.class, false, void.class, "getSurplusSize", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false), new MethodInfo.ParamInfo("videoUrl", String.class, false)}) {
            public Object invoke(Map<String, Object> params) {
                SCCacheRouter.getSurplusSize((String) params.get("videoUrl"), (Integer) params.get("__RouterId__"));
                return void.class;
            }
        });
    }
}
