package com.fenvetix.cashier.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fenvetix.cashier.config.AppConfig;

import java.io.InputStream;

/**
 * Pictures for the cashier's screens: downloaded identity photos, bank icons and the signature.
 */
public class BitmapLoader {
    /**
     * Only static helpers; not instantiated.
     */
    private BitmapLoader() {
    }

    /** Decodes a picture at 1/sampleSize of its size. */
    public static Bitmap decodeStream(InputStream in, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Values below 1 become 1, which decodes at full size. Width and height are each divided,
        // so 4 gives a quarter of each side.
        options.inSampleSize = Math.max(1, sampleSize);
        return BitmapFactory.decodeStream(in, null, options);
    }

    /** A bank icon the host app ships in its assets under banks/, or null without one. */
    public static Drawable loadDrawable(String fileName) {
        // Before appContext is set, the result is null, the same as for a missing icon.
        if (AppConfig.appContext == null) {
            return null;
        }
        try {
            InputStream in = AppConfig.appContext.getAssets().open("banks/" + fileName);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return bitmap == null ? null : new BitmapDrawable(AppConfig.appContext.getResources(), bitmap);
            } finally {
                // The stream is closed even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including a missing file, gives null.
            return null;
        }
    }

    /** A grey copy: an approved photo is shown, but it can no longer be changed. */
    public static Bitmap transformBitmap(Bitmap bitmap) {
        // The grey copy has the same size; the source bitmap is not changed.
        Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
        return grey;
    }

    /**
     * Gives the same grey copy as transformBitmap.
     */
    public static Bitmap processBitmap(Bitmap bitmap) {
        return transformBitmap(bitmap);
    }

    /** Scales the picture down so that its longer side is at most maxSide. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSide) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSide) {
            // Returns the same object when it is already small enough, so a caller cannot assume
            // it got a copy.
            return bitmap;
        }
        // Example: 4000x3000 with maxSide 1000 gives scale 0.25 and 1000x750. Math.max(1, ...)
        // keeps a very thin side from rounding to 0.
        float scale = (float) maxSide / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
