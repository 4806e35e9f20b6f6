package com.lanvitor.android.sdk.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Stand-in for YuvImage's native JPEG encoder, which Robolectric's native runtime lacks (it
 * writes nothing): converts the NV21 area to RGB and encodes it with Bitmap.compress.
 */
@Implements(YuvImage.class)
public class NativeYuvImage {
    @RealObject
    private YuvImage mYuvImage;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        // NV21 holds width*height luma bytes, then interleaved V,U pairs, one pair per 2x2 block
        // of pixels.
        byte[] nv21 = mYuvImage.getYuvData();
        int width = mYuvImage.getWidth();
        int frameSize = width * mYuvImage.getHeight();
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = 0; y < rect.height(); y++) {
            for (int x = 0; x < rect.width(); x++) {
                int px = rect.left + x;
                int py = rect.top + y;
                int luma = nv21[py * width + px] & 0xff;
                // Each chroma row covers two pixel rows, and px & ~1 rounds down to the even
                // column. For example, width 640, px 5 and py 3 give frameSize + 640 + 4.
                int uv = frameSize + (py / 2) * width + (px & ~1);
                // V comes before U in NV21, so V is read at uv and U at uv + 1.
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // BT.601 full-range YUV to RGB.
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                argb[y * rect.width() + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        // Rounds and limits to 0..255; for example, luma 255 with v 127 gives 433, which is stored
        // as 255.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
