/*
 * Helpers that put downloaded media where the system gallery can find it. getMediaDirCreate
 * returns a download folder under the app's external cache. scanFile and scanFiles ask the media
 * scanner to index given paths. On Android 10 and later, addToAlbum inserts an image or video into
 * MediaStore under DCIM/DSC. On older versions it copies the file into DCIM/DSC on external
 * storage and scans the copy.
 */
package com.lanvitor.android.sdk.scmedia.cache.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanvitor.android.sdk.scmedia.cache.proxy.ProxyCacheUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册文件保存工具类
 */
public class AlbumUtils {

    /**
     * 判断在外部缓存目录下是否有这个scmedia/download 文件夹
     * 如果有直接返回绝对路径, 没有的话自动创建
     */
    public static String getMediaDirCreate(Context context) {
        File video;
        // getExternalCacheDir returns null when external storage is unavailable. The File
        // constructor then treats the child path as relative on its own.
        File cacheDir = context.getExternalCacheDir();
        File fileDir = new File(cacheDir, "scmedia" + File.separator + "download");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        video = fileDir;
        return video.getAbsolutePath();
    }

    /**
     * 按路径添加到系统相册
     */
    public static void scanFile(Context context, String filePath) {
        if (android.text.TextUtils.isEmpty(filePath)) {
            return;
        }
        List<String> paths = new ArrayList<>();
        paths.add(filePath);
        scanFiles(context, paths);
    }

    /**
     * 告诉系统刷新相册
     */
    public static void scanFiles(Context context, List<String> filePaths) {
        if (filePaths == null) {
            return;
        }

        // The array is sized to the list, so toArray fills this array in place rather than
        // allocating a new one.
        String[] paths = new String[filePaths.size()];

        // 调用系统的媒体扫描器，刷新相册
        MediaScannerConnection.scanFile(context,
                filePaths.toArray(paths),
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    // Scanning is asynchronous and this listener does nothing, so the method
                    // returns before indexing finishes and never learns the result.
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /** 添加到自定义相册中
     * Android 10 以下直接把文件复制到 DCIM 目录, 此时返回 false
     * @return 通过 MediaStore 写入成功时返回 true
     */
    public static boolean addToAlbum(Context context, String filePath) {
        if (filePath == null) return false;

        // The RELATIVE_PATH column used below exists only from API 29. Older devices take the copy
        // route instead, and this method reports false even when that copy succeeds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // API < 29
            moveVideoToDCIM(context, filePath);
            return false;
        }

        ContentValues values = new ContentValues();
        String fileName = new File(filePath).getName();
        String title;
        // Only the last extension is stripped, so "clip.final.mp4" gives the title "clip.final".
        // The name without its extension goes to DISPLAY_NAME and the full name goes to TITLE.
        if (fileName.lastIndexOf(".") != -1) {
            title = fileName.substring(0, fileName.lastIndexOf("."));
        } else {
            title = fileName;
        }

        boolean success = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        // The guessed MIME type picks the collection. A null type, or one that is neither image/
        // nor video/, leaves uri null and returns false.
        String mime = ProxyCacheUtils.getSupposablyMime(filePath); // MIMEType
        Uri uri = null;
        if (mime != null && mime.startsWith("image/")) { // 图片
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mime);
            values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
            // 存储的相对路径
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/DSC/"); // 自定义的相册名称
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mime != null && mime.startsWith("video/")){ // 视频
            values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, title);
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, mime);
            values.put(MediaStore.Video.VideoColumns.TITLE, fileName);
            // 存储的相对路径
            values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/DSC/"); // 自定义的相册名称
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        if (uri == null) return false; // 没有对应的系统相册可放置，直接返回false

        ContentResolver resolver = context.getContentResolver();
        // The copy below runs only if insert created a row and the resolver opened an output
        // stream for it.
        Uri insertUri = resolver.insert(uri, values);
        try {
            inputStream = new BufferedInputStream(new FileInputStream(filePath));
            if (insertUri != null) {
                outputStream = resolver.openOutputStream(insertUri);
            }
            // 1024 << 2 is a 4096-byte buffer.
            byte[] buffer = new byte[1024 << 2];
            int len;
            if (outputStream != null) {
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
            }
            // Reached only when opening the source and the copy loop threw no IOException. Any
            // such exception skips this line and returns false.
            success = true;
        } catch (IOException e) {
            // 复制失败时返回 false
        } finally {
            // The streams are closed in finally so they are released on both the success and the
            // failure path.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     *  ☆ 系统版本 < 29 (Android 10) 时，直接以复制文件的形式放进系统相册文件夹
     */
    private static void moveVideoToDCIM(Context context, String path) {
        File file = new File(path);
        // 自定义的相册文件夹
        File destDic = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "DSC" + File.separator);
        if (!destDic.exists()) {
            destDic.mkdirs();
        }
        // 把文件拷到自定义的相册文件夹下
        File dest = new File(destDic, file.getName());
        // The destination keeps the source file name, and FileOutputStream truncates any existing
        // file with that name. Only a copy that completed is handed to the scanner.
        if (copyFile(file.getAbsolutePath(), dest.getAbsolutePath())) {
            // 通知系统刷新相册
            MediaScannerConnection.scanFile(context, new String[]{dest.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        }
    }

    /**
     * 文件拷贝
     */
    private static boolean copyFile(String oldPath, String newPath) {
        // Any exception while opening or copying is printed and reported as false.
        try {
            int byteRead;
            // 读入原文件
            InputStream inStream = new FileInputStream(oldPath);
            FileOutputStream fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            while ((byteRead = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteRead);
            }
            inStream.close();
            fs.flush();
            fs.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
