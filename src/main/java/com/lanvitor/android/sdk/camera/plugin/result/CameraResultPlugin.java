/*
 * Holds one process-wide ImageLoader, set through init, which the result screens read to load
 * their recognized image into views.
 */
package com.lanvitor.android.sdk.camera.plugin.result;

/**
 *
 * 提供识别结果界面的相关图片加载集成
 *
 */
public class CameraResultPlugin {

    private static ImageLoader mImageLoader;

    /**
     * 初始化结果界面的整体类
     * @param imageLoader 设置渲染图片网络库
     */
    public static void init(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
