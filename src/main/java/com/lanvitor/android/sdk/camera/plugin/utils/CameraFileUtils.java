package com.lanvitor.android.sdk.camera.plugin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.lanvitor.android.sdk.camera.plugin.DefaultCameraSdk;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files the camera plugins write: pictures under DCIM/<app name>, scratch pictures in the cache.
 */
public class CameraFileUtils {

    /**
     * Saves the picture as a JPEG under DCIM/<app name>; returns its path, or null when it could
     * not be written.
     */
    public static String savePhoto(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // One folder per app name, made on first use.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), DefaultCameraSdk.getAppName());
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            // JPEG at quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * A file named name.jpg in the app's external cache (or its cache when there is none), or
     * null when the folder cannot be made.
     */
    public static File getOutputPicFile(Context context, String name) {
        // The external cache is null when shared storage is unavailable, so the internal cache is
        // used instead.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, name + ".jpg");
    }

    public static boolean deleteFile(String path) {
        // A null or empty path has nothing to delete.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Returns false both for a missing file and for one that could not be deleted.
        return file.exists() && file.delete();
    }
}
