package com.lanvitor.android.sdk.media.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Where the picker keeps its files.
 */
public final class PictureFileUtils {
    private PictureFileUtils() {
    }

    /**
     * The path of fileName in directory (or in the app's pictures folder when directory is empty),
     * with the folder made.
     */
    public static String createDir(Context context, String fileName, String directory) {
        File dir = TextUtils.isEmpty(directory)
                ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : new File(directory);
        // getExternalFilesDir gives null when external storage is unavailable. Internal storage is
        // used then.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            // The path is returned whether or not the folder could be made.
            dir.mkdirs();
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    public static boolean deleteFile(String path) {
        // False for an empty path, a missing file, or a failed delete.
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }
}
