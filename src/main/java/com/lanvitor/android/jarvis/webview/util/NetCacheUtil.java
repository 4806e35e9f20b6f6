/*
 * Downloads an image over HTTP on a background task, shows it in the given ImageView on the main
 * thread, then hands the bitmap to the local and memory caches under its URL. getBitmapFromNet
 * starts a BitmapTask, whose doInBackground calls downLoadBitmap and whose onPostExecute does the
 * display and cache writes; a failure gives null and leaves the view untouched.
 */
package com.lanvitor.android.jarvis.webview.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络缓存图片
 * <p/>
 * 访问网络
 */
class NetCacheUtil {
    /**
     * Static, so every BitmapTask writes through the caches passed to the most recent constructor
     * call.
     */
    private static LocalCacheUtil mLocalCacheUtils;
    private static MemoryCacheUtil mMemoryCacheUtil;


    NetCacheUtil(LocalCacheUtil localCacheUtil, MemoryCacheUtil memoryCacheUtil) {
        mLocalCacheUtils = localCacheUtil;
        mMemoryCacheUtil = memoryCacheUtil;
    }


    /**
     * 请求网络，通过imageview,url下载图片
     */
    void getBitmapFromNet(ImageView ivPic, String url) {
        /*
         * android 要求不能再主线程里面执行耗时操作
         */
        new BitmapTask().execute(ivPic, url);// 启动AsyncTask

    }


    /**
     * 在后台下载图片，完成后显示到ImageView并写入本地和内存缓存
     */

    static class BitmapTask extends AsyncTask<Object, Void, Bitmap> {

        private ImageView ivPic;
        private String url;

        /**
         * 后台耗时操作，存在于子线程中，注意这里不能直接操作UI。
         */

        @Override
        protected Bitmap doInBackground(Object[] params) {
            // The execute call passes the view first and the URL second; the fields keep both for
            // onPostExecute on the main thread.
            ivPic = (ImageView) params[0];
            url = (String) params[1];
            return downLoadBitmap(url);
        }


        @Override
        protected void onProgressUpdate(Void[] values) {
            super.onProgressUpdate(values);
        }


        /**
         * 后台任务完成后在主线程执行，可以直接操作UI
         */

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result covers a non-200 response, an I/O failure and an undecodable stream;
            // none of these reaches the view or either cache.
            if (result != null) {
                ivPic.setImageBitmap(result);
                LogUtil.instance().i("从网络缓存图片啦.....");
                // 从网络下载图片保存到本地sdcard
                mLocalCacheUtils.setBitmapToLocal(url, result);
                // 从网络下载图片保存到内存
                mMemoryCacheUtil.setBitmapToMemory(url, result);
            }
        }
    }


    /**
     * 真正通过网络请求下载图片
     */
    private static Bitmap downLoadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            URL url2 = new URL(url);
            conn = (HttpURLConnection) url2.openConnection();
            // Connect and read each time out after 5000 ms, which surfaces as an IOException and a
            // null result.
            conn.setConnectTimeout(5000);

            conn.setReadTimeout(5000);
            // 设置方法
            conn.setRequestMethod("GET");

            // 获取200状态码
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 获取Inputstream
                InputStream input = conn.getInputStream();
                // 将流解析成Bitmap
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 0;// 缩小比例
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Config.ARGB_8888 一个像素占用4个字节
                Bitmap bitMap = BitmapFactory.decodeStream(input, null, options);

                // The finally block disconnects after this value is returned, so decoding has to
                // finish before the return.
                return bitMap;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

        }
        return null;
    }
}
