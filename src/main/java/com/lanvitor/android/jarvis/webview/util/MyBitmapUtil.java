/*
 * Loads an image into an ImageView by checking an in-memory cache, then a disk cache, then the
 * network, and stops at the first hit. The one shared instance owns all three helpers and passes
 * the disk and memory caches to the network helper.
 */
package com.lanvitor.android.jarvis.webview.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 获取图片的缓存数据
 *
 */
public class MyBitmapUtil {
    private static MyBitmapUtil INSTANCE;
    private MemoryCacheUtil mMemoryCacheUtil;
    private LocalCacheUtil mLocalCacheUtils;
    private NetCacheUtil mNetCacheUtils;

    public static MyBitmapUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (MyBitmapUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MyBitmapUtil();
                }
            }
        }
        return INSTANCE;
    }

    private MyBitmapUtil() {
        mMemoryCacheUtil = new MemoryCacheUtil();
        mLocalCacheUtils = new LocalCacheUtil();
        mNetCacheUtils = new NetCacheUtil(mLocalCacheUtils, mMemoryCacheUtil);
    }

    /**
     * 依次从内存、本地、网络加载图片并显示到 imageView
     */
    public void disPlay(ImageView imageView, String imageUrl) {
        // 先从内存获取图片
        Bitmap bitmap = mMemoryCacheUtil.getBitmapFromMemory(imageUrl);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            LogUtil.instance().i("从内存获取图片啦.....");
            return;
        }

        // 本地读取图片
        bitmap = mLocalCacheUtils.getBitmapFromLocal(imageUrl);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            LogUtil.instance().i("从本地获取图片啦.....");

            // 从本地获取图片后, 将图片缓存到内存中
            mMemoryCacheUtil.setBitmapToMemory(imageUrl, bitmap);
            return;
        }

        // 网络加载图片
        mNetCacheUtils.getBitmapFromNet(imageView, imageUrl);


    }
}
