/*
 * Renders a string as a square QR code bitmap. ZXing encodes the text into a bit matrix using a
 * UTF-8 character set hint. Each set module is then painted opaque black into an ARGB pixel array,
 * and that array is copied into a new bitmap.
 */
package com.lanvitor.android.sdk.naughty.widget.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public final class EncodingHandler {
    private static final int BLACK = 0xff000000;

    public static Bitmap createQRCode(String str, int widthAndHeight)
            throws WriterException {

        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        MultiFormatWriter formatWriter = new MultiFormatWriter();
        BitMatrix matrix = formatWriter.encode(str, BarcodeFormat.QR_CODE,
                widthAndHeight, widthAndHeight, hints);

        // The size is read back from the matrix rather than taken from widthAndHeight, so the
        // pixel array and the bitmap always match what ZXing produced.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        // Pixels left at 0 stay transparent
        for (int y = 0; y < height; y++) {
            // Row start in the row-major array; for example, width 200 and y 3 give offset 600.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[offset + x] = BLACK;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }
}
