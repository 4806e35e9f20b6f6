package com.lanvitor.android.sdk.scmedia.cache.proxy;

import android.webkit.MimeTypeMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ProxyCacheUtils {
    private ProxyCacheUtils() {
    }

    /**
     * Zero is allowed for both offset and length. Offset is only checked to be non-negative, not
     * against the buffer size; length must fit in the buffer itself.
     */
    public static void assertBuffer(byte[] buffer, long offset, int length) {
        Preconditions.checkNotNull(buffer, "Buffer must be not null!");
        Preconditions.checkArgument(offset >= 0, "Data offset must be positive!");
        Preconditions.checkArgument(length >= 0 && length <= buffer.length, "Length must be in range [0..buffer.length]");
    }

    /**
     * Gives lower-case hex of the UTF-8 bytes, always 32 characters. %02x keeps leading zeros and
     * prints a negative byte as two digits, so 0x0a gives "0a" and -1 gives "ff".
     */
    public static String computeMD5(String string) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so these catches are not expected
            // to fire.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The MIME type that a file name's extension stands for, or null.
     */
    public static String getSupposablyMime(String url) {
        // All text after the last dot counts as the extension, so a query string stays part of it.
        // With no dot the extension is empty.
        int dot = url.lastIndexOf('.');
        String extension = dot < 0 ? "" : url.substring(dot + 1).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Falls back to video/mp4 only when the platform map has no entry for mp4.
        if (mime == null && "mp4".equals(extension)) {
            mime = "video/mp4";
        }
        return mime;
    }

    /**
     * Form encoding: a space becomes '+', and decode() turns '+' back into a space.
     */
    public static String encode(String url) {
        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String url) {
        try {
            return URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
