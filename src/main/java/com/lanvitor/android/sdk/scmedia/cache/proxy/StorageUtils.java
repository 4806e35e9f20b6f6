package com.lanvitor.android.sdk.scmedia.cache.proxy;

import android.content.Context;

import com.lanvitor.android.sdk.scmedia.cache.proxy.file.Md5FileNameGenerator;
import com.lanvitor.android.sdk.scmedia.cache.proxy.file.TimeFileNameGenerator;

import java.io.File;

public final class StorageUtils {
    private static final String INDIVIDUAL_DIR_NAME = "video-cache";

    private StorageUtils() {
    }

    /**
     * The app's own cache folder for videos, on external storage when there is one.
     */
    public static File getIndividualCacheDirectory(Context context) {
        // getExternalCacheDir() is null when external storage is unavailable; the internal cache
        // folder is used then.
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(root, INDIVIDUAL_DIR_NAME);
        // The result is ignored because mkdirs() also returns false when the folder already
        // exists.
        dir.mkdirs();
        return dir;
    }

    public static String generateFileNameWithUrl(String url) {
        return new Md5FileNameGenerator().generate(url);
    }

    public static String generateFileNameWithTime(String url) {
        return new TimeFileNameGenerator().generate(url);
    }
}
