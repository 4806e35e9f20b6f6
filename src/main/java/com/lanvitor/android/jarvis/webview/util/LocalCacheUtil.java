/*
 * Stores and loads bitmaps as PNG files under a fixed directory on external storage, using the
 * image URL string as a path relative to that directory. Both directions resolve the path through
 * resolveCacheFile and catch every exception, printing it; reads return null on any failure.
 */
package com.lanvitor.android.jarvis.webview.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 获取本地磁盘图片缓存管理类
 *
 */
class LocalCacheUtil {

    private static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jarvisWebview/image";

    /**
     * 从本地读取图片
     */
    Bitmap getBitmapFromLocal(String imageUrl) {
        try {
            File dir = new File(CACHE_PATH);
            // Reading also creates the cache directory when it is absent, and returns null if it
            // cannot.
            if (!dir.exists()) {
                boolean mkdirs = dir.mkdirs();
                if (!mkdirs) {
                    return null;
                }
            }
            File file = resolveCacheFile(imageUrl);
            if (file == null || !file.exists()) {
                return null;
            }
            try (FileInputStream inputStream = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将图片写入本地缓存
     */
    void setBitmapToLocal(String imageUrl, Bitmap bitmap) {
        try {
            File file = resolveCacheFile(imageUrl);
            if (file == null) {
                return;
            }

            // 通过得到文件的父文件, 将目录创建好
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                boolean mkdirs = parentFile.mkdirs();
                if (!mkdirs) {
                    return;
                }
            }

            // 将图片写入本地
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static File resolveCacheFile(String imageUrl) throws IOException {
        File file = new File(CACHE_PATH, imageUrl);
        // Canonical paths are compared so that names with ".." or links cannot leave the
        // directory: "a/b.png" resolves inside and is kept, while "../x.png" resolves outside and
        // yields null.
        String basePath = new File(CACHE_PATH).getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            return null;
        }
        return file;
    }
}
