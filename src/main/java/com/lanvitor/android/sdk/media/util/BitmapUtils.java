package com.lanvitor.android.sdk.media.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap conversions used by the tag and camera routes.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap base64ToBitmap(String base64) {
        // Bad Base64 makes decode throw. Bytes that are not an image give null from
        // decodeByteArray.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90, so any transparency is lost. NO_WRAP keeps the text free of line
        // breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes the file at path, sampled down so that it is not much larger than width x height.
     */
    public static Bitmap loadImageByPath(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Halves while the next halving still leaves a side at least the target. For 4000x3000
        // into 1000x1000, sample 4 gives 1000x750. A width or height of 0 or less disables
        // sampling.
        while (width > 0 && height > 0 && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Puts bottom under top, both at top's width.
     */
    public static Bitmap mergeBitmap(Bitmap top, Bitmap bottom) {
        int width = top.getWidth();
        // Keeps bottom's aspect ratio at top's width: 540x200 under a 1080-wide top becomes 400
        // high. Math.max guards a zero width.
        int bottomHeight = bottom == null ? 0 : bottom.getHeight() * width / Math.max(1, bottom.getWidth());
        Bitmap result = Bitmap.createBitmap(width, top.getHeight() + bottomHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(top, 0, 0, null);
        if (bottom != null) {
            canvas.drawBitmap(Bitmap.createScaledBitmap(bottom, width, bottomHeight, true), 0, top.getHeight(), null);
        }
        return result;
    }
}
