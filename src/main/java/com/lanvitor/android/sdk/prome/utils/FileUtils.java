package com.lanvitor.android.sdk.prome.utils;

import android.content.Context;

import com.lanvitor.android.sdk.prome.Prome;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Where the SDK keeps its files: a "prome" folder in the app's external cache (internal cache when there is
 * none), holding the upgrade info file and the downloaded packages.
 */
public class FileUtils {

    private static final String UPGRADE_FILE = "upgrade.info";

    public static String getDefaultSaveRootPath() {
        Context context = Prome.getContext();
        // The external cache is null when shared storage is unavailable, so the internal cache is
        // used then.
        File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File root = new File(cache, "prome");
        if (!root.exists()) {
            // The result of mkdirs is not checked, so the folder may still be missing afterwards.
            root.mkdirs();
        }
        return root.getAbsolutePath();
    }

    public static String getUpgradeFilePath() {
        return getDefaultSaveRootPath() + File.separator + UPGRADE_FILE;
    }

    /** The package's file name: the MD5 of its URL with the ".apk" extension. */
    public static String generateFileName(String url) {
        return MD5.md5(url) + ".apk";
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static String formatString(String format, Object... args) {
        // Locale.ENGLISH keeps digits and separators ASCII, whatever the device language.
        return String.format(Locale.ENGLISH, format, args);
    }

    /**
     * For a file not yet created, such as a download's target, this measures the free space of its
     * folder.
     */
    public static long getFreeSpaceBytes(String path) {
        File file = new File(path);
        return (file.exists() ? file : file.getParentFile()).getUsableSpace();
    }

    public static void copyFile(String fromPath, String toPath) throws IOException {
        // toPath is overwritten, not appended to. Both streams close even when a read or write
        // throws.
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(toPath)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
