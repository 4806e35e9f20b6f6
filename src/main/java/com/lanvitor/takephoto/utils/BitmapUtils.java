package com.lanvitor.takephoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes local pictures no larger than needed.
 */
public class BitmapUtils {

    /**
     * Decodes the picture so that it is not much larger than width x height.
     */
    public static Bitmap loadImageByPath(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the size, with no pixels, to choose the sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles only while both halved sides stay at least the requested size, so the result is
        // a power of two. A 4000x3000 file asked for 1000x700 gives 4 and a 1000x750 picture.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the picture at screen size.
     */
    public static Bitmap getSmallBitmap(String path, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Screen pixels in the current orientation.
        return loadImageByPath(path, dm.widthPixels, dm.heightPixels);
    }
}
