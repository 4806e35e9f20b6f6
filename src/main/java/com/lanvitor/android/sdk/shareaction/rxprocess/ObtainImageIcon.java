package com.lanvitor.android.sdk.shareaction.rxprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.model.ImageModel;

import io.reactivex.functions.Function;

import java.io.ByteArrayOutputStream;

/**
 * 生成分享缩略图：图片缩小到给定尺寸内，JPEG 质量逐步降低直到不超过给定字节数（微信缩略图上限 64KB）。
 * Without a picture the app's icon is used; a background colour fills transparent parts, which
 * JPEG would otherwise turn black.
 */
public class ObtainImageIcon implements Function<ImageModel, ImageModel> {

    private final int mMaxBytes;
    private final String mBackgroundColor;
    private final int mMaxWidth;
    private final int mMaxHeight;

    public ObtainImageIcon(int maxBytes) {
        this(maxBytes, null);
    }

    public ObtainImageIcon(int maxBytes, String backgroundColor) {
        this(maxBytes, backgroundColor, 150, 150);
    }

    /**
     * Protected, so only subclasses choose other bounds; the public constructors fix them at
     * 150x150.
     */
    protected ObtainImageIcon(int maxBytes, String backgroundColor, int maxWidth, int maxHeight) {
        mMaxBytes = maxBytes;
        mBackgroundColor = backgroundColor;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    @Override
    public ImageModel apply(ImageModel imageModel) throws Exception {
        // A null path or an undecodable file falls back to the app's icon.
        Bitmap source = imageModel.getImagePath() == null ? null : BitmapFactory.decodeFile(imageModel.getImagePath());
        if (source == null) {
            Context context = ShareEngine.getContext();
            source = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
        }
        // If the icon cannot be decoded either, the model goes on without thumb data.
        if (source == null) {
            return imageModel;
        }
        // Capped at 1, so images are never scaled up. A 600x300 image in 150x150 gives min(0.25,
        // 0.5) = 0.25, so 150x75.
        float scale = Math.min(1f, Math.min((float) mMaxWidth / source.getWidth(), (float) mMaxHeight / source.getHeight()));
        // Math.max keeps a very thin image at least one pixel wide or high.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap thumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumb);
        // parseColor throws IllegalArgumentException on an unknown colour string, which fails the
        // flow.
        canvas.drawColor(mBackgroundColor != null ? Color.parseColor(mBackgroundColor) : Color.WHITE);
        canvas.drawBitmap(Bitmap.createScaledBitmap(source, width, height, true), 0, 0, null);

        byte[] data;
        // Tries quality 90, 80 and so on down to 10. If quality 10 is still over mMaxBytes, that
        // data is used anyway.
        int quality = 90;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            quality -= 10;
        } while (data.length > mMaxBytes && quality > 0);
        return imageModel.setThumbData(data);
    }
}
