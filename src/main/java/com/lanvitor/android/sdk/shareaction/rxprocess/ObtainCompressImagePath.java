package com.lanvitor.android.sdk.shareaction.rxprocess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.model.ImageModel;
import com.lanvitor.android.sdk.shareaction.util.ShareFileUtil;
import com.lanvitor.android.sdk.shareaction.util.ShareImgStoreUtil;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 压缩分享图片：超过 1MB 的图片缩小到最长边不超过 1920 像素，以 JPEG 另存到图片存储目录
 */
public class ObtainCompressImagePath implements Function<ImageModel, ImageModel> {

    private static final long MAX_FILE_BYTES = 1024 * 1024;
    private static final int MAX_SIDE = 1920;

    @Override
    public ImageModel apply(ImageModel imageModel) throws Exception {
        // With no path the flow fails with this message instead of sending an empty picture.
        if (imageModel.getImagePath() == null) {
            throw new FileNotFoundException("没有可以分享的图片");
        }
        File source = new File(imageModel.getImagePath());
        // Files up to 1,048,576 bytes pass unchanged, even when they are wider than 1920 pixels.
        if (source.length() <= MAX_FILE_BYTES) {
            return imageModel;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        options.inSampleSize = 1;
        // Doubles the factor in integer steps. For a 5000 px long side: 5000/1, then 5000/2 =
        // 2500, then 5000/4 = 1250 ≤ 1920, giving 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        // decodeFile returns null when the file cannot be decoded.
        if (bitmap == null) {
            throw new IOException("分享图片读取失败：" + source);
        }
        // The file name comes from getImgMd5Name of the source path, prefixed "compress_".
        File target = new File(ShareImgStoreUtil.getImgStoreDir(ShareEngine.getContext()),
            "compress_" + ShareFileUtil.getImgMd5Name(source.getPath()) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
        // The result is a new model, so any thumb data on the input is not carried over.
        return new ImageModel(target.getAbsolutePath());
    }
}
