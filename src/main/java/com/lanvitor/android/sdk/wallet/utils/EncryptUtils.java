package com.lanvitor.android.sdk.wallet.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests used in request signatures.
 */
public final class EncryptUtils {

    private EncryptUtils() {
    }

    /**
     * @return the MD5 of the UTF-8 text as 32 lower-case hex digits
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the byte into 0..255, e.g. -1 into 255, printed as "ff". %02x
                // pads, e.g. 10 to "0a", so the result is always 32 digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The digest of a signature string (MD5).
     */
    public static String encryption(String text) {
        return md5(text);
    }
}
