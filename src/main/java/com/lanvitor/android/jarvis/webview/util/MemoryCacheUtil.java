/*
 * Keeps recently used bitmaps in memory, keyed by image URL, and evicts the least recently used
 * ones once their total byte size passes an eighth of the maximum heap.
 */
package com.lanvitor.android.jarvis.webview.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 获取内存图片缓存管理类
 *
 */
class MemoryCacheUtil {

    // 防内存溢出, 在api12上才能使用
    private LruCache<String, Bitmap> mMemoryCache;

    MemoryCacheUtil() {

        // runtime表示运行时(jvm)
        long totalMemory = Runtime.getRuntime().maxMemory();

        // 1/8
        long maxMemory = totalMemory / 8;

        // 缓存超过上限后回收最少使用的图片
        mMemoryCache = new LruCache<String, Bitmap>((int) maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in bytes to match the byte budget; e.g. a 256 MB heap allows
                // 32 MB, about eight 1000x1000 ARGB_8888 bitmaps of 4,000,000 bytes each.
                return bitmap.getByteCount();
            }

        };


    }

    Bitmap getBitmapFromMemory(String imageUrl) {
        return mMemoryCache.get(imageUrl);
    }

    void setBitmapToMemory(String imageUrl, Bitmap bitmap) {
        mMemoryCache.put(imageUrl, bitmap);
    }
}
