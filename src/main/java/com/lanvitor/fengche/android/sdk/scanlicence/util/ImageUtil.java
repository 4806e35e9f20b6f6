package com.lanvitor.fengche.android.sdk.scanlicence.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Image file helpers of the licence scan.
 */
public class ImageUtil {

    /**
     * The file's MD5 as 32 lowercase hex digits, or "" when it cannot be read.
     */
    public static String md5sum(File file) {
        // The stream is closed on every path, including when the MD5 lookup or a read throws.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads in 8 KB chunks, so a large photo is never held whole in memory.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // "%02x" keeps each byte's leading zero, so MD5's 16 bytes always give 32
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The image's URL asking the image server for a copy scaled by scale, e.g. "...jpg?resize=1.5".
     */
    public static String getResizeImageUrl(String url, float scale) {
        // Joins with "&" when a query exists, e.g. "a.jpg?x=1" with scale 2 gives
        // "a.jpg?x=1&resize=2.0".
        return url + (url.contains("?") ? "&" : "?") + "resize=" + scale;
    }
}
