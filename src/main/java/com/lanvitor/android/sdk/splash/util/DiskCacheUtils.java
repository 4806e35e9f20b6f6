package com.lanvitor.android.sdk.splash.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Cache keys of downloaded splash files.
 */
public class DiskCacheUtils {

    /** The MD5 of the URL in hex: a key fit for a file name. */
    public static String hashKey(String url) {
        try {
            // %032x keeps leading zeros, so a hash is always 32 hex characters. Signum 1 reads the
            // digest as positive.
            return String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            // This fallback key may be negative and so start with "-".
            return String.valueOf(String.valueOf(url).hashCode());
        }
    }
}
