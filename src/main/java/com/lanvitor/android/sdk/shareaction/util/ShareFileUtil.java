package com.lanvitor.android.sdk.shareaction.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 分享图片文件工具
 */
public class ShareFileUtil {

    /**
     * Writes the bitmap as PNG into the image store under the given name and returns the file's
     * path, or null when it cannot be written. A null bitmap throws NullPointerException.
     */
    public static String saveImage(Context context, Bitmap bitmap, String name) {
        // A file of the same name is overwritten, so a source named by getImgMd5Name always maps
        // to one file.
        File file = new File(ShareImgStoreUtil.getImgStoreDir(context), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * The MD5 of the text in hex, a file name that stands for an image's source.
     */
    public static String getImgMd5Name(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x keeps leading zeros and prints bytes unsigned: 0x0f gives "0f" and -1 gives
                // "ff". The 16 MD5 bytes make 32 characters.
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // The fallback name is the decimal hashCode, which may start with a minus sign.
            return String.valueOf(source.hashCode());
        }
    }
}
