package com.lanvitor.fengche.android.sdk.scanlicence.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Camera helpers of the licence scan: focus areas, picture size, the photo file and its crop.
 */
public class CameraUtil {

    private static final int FOCUS_AREA_SIZE = 300;

    /**
     * Maps a square of FOCUS_AREA_SIZE * coefficient pixels around (x, y) in the view to the
     * camera's -1000..1000 area space.
     */
    public static Rect calculateCameraTapArea(float x, float y, float coefficient, int viewWidth, int viewHeight) {
        int areaSize = (int) (FOCUS_AREA_SIZE * coefficient);
        // This maps the view to -1000..1000, e.g. x 540 of width 1080 gives 0. With coefficient 1
        // the area is -150..150.
        int centerX = (int) (x / viewWidth * 2000 - 1000);
        int centerY = (int) (y / viewHeight * 2000 - 1000);
        // Clamping keeps every edge inside the camera range. Near the left or top edge the square
        // shifts inward; near the right or bottom it is cut short.
        int left = clamp(centerX - areaSize / 2);
        int top = clamp(centerY - areaSize / 2);
        return new Rect(left, top, clamp(left + areaSize), clamp(top + areaSize));
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    /**
     * Picks the largest supported picture size; a camera without a list keeps its own.
     */
    public static void setPictureSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        if (sizes == null || sizes.isEmpty()) {
            return;
        }
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            // This compares by pixel count. On a tie the earlier size in the list is kept.
            if (size.width * size.height > best.width * best.height) {
                best = size;
            }
        }
        parameters.setPictureSize(best.width, best.height);
    }

    /**
     * A new file for the photo in the app's cache, or null when the folder cannot be made.
     */
    public static File getOutputPicFile(Context context) {
        File dir = new File(context.getCacheDir(), "scanlicence");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The millisecond timestamp makes the file name; the file itself is not created here.
        return new File(dir, "licence_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Crops the photo in place to the given fractions of its width and height, e.g. 0.1 to 0.9.
     *
     * @throws IOException when the file is not a readable image
     */
    public static void clipPhoto(File photo, float left, float right, float top, float bottom) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("not an image: " + photo);
        }
        int x = (int) (bitmap.getWidth() * Math.max(0, left));
        int y = (int) (bitmap.getHeight() * Math.max(0, top));
        // For a 4000 px wide photo with left 0.1 and right 0.9, this gives x 400 and width 3200. A
        // width of at least 1 px avoids a createBitmap error.
        int width = Math.max(1, Math.min(bitmap.getWidth(), (int) (bitmap.getWidth() * right)) - x);
        int height = Math.max(1, Math.min(bitmap.getHeight(), (int) (bitmap.getHeight() * bottom)) - y);
        Bitmap clipped = Bitmap.createBitmap(bitmap, x, y, width, height);
        // This overwrites the source file with the crop as a quality-90 JPEG, so the uncropped
        // photo is gone.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
