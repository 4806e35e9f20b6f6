package com.lanvitor.android.sdk.prome.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 of strings and files, as 32 lower-case hex digits.
 */
public class MD5 {

    /** True when the file's MD5 equals the expected one (case aside); false when either is missing. */
    public static boolean checkMD5(String md5, File file) {
        if (md5 == null || md5.isEmpty() || file == null || !file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads in 8 KB chunks, so a large file is never held in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return md5.equalsIgnoreCase(hex(digest.digest()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * When MD5 cannot be computed, this returns the decimal hashCode of the text instead, so the
     * result is not always 32 hex digits.
     */
    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    private static String hex(byte[] bytes) {
        // Signum 1 keeps the digest positive, and %032x pads leading zeros, so a digest starting
        // with byte 0x0a still gives 32 digits.
        return String.format("%032x", new BigInteger(1, bytes));
    }
}
