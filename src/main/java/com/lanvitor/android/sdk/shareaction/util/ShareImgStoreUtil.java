package com.lanvitor.android.sdk.shareaction.util;

import android.content.Context;

import java.io.File;

/**
 * 分享图片的本地存储目录（下载、压缩和生成的图片）
 */
public class ShareImgStoreUtil {

    private static final String STORE_DIR_NAME = "share_img";
    private static File sImgStoreDir;

    /**
     * The store lives in the external cache, or the internal cache when there is none, so the
     * apps that receive a share can read the files.
     */
    public static void initImgStore(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable.
        File cacheDir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        sImgStoreDir = new File(cacheDir, STORE_DIR_NAME);
        if (!sImgStoreDir.exists()) {
            sImgStoreDir.mkdirs();
        }
    }

    public static File getImgStoreDir(Context context) {
        // A deleted directory, for example after the cache is cleared, is created again on the
        // next call.
        if (sImgStoreDir == null || !sImgStoreDir.exists()) {
            initImgStore(context);
        }
        return sImgStoreDir;
    }
}
