package com.lanvitor.android.sdk.camera.plugin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Decodes QR codes and barcodes with zxing, from preview frames or from a picture file.
 * Code type "1" reads two-dimensional codes only; any other type reads barcodes too.
 */
public class QRCodeUtils {

    /**
     * @return the code found, or null
     */
    public static Result analyzeLuminanceSource(LuminanceSource source) {
        // With no format hint, zxing tries every format it supports, barcodes included.
        return decode(source, null);
    }

    public static Result analyzeLuminanceSourceNoBarCode(LuminanceSource source) {
        // Two-dimensional formats only. One-dimensional barcodes are not tried.
        return decode(source, Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC, BarcodeFormat.PDF_417));
    }

    /**
     * Decodes the picture at imagePath on an io thread; the result arrives on the main thread, or
     * an error when the file holds no code.
     */
    public static Observable<Result> decode(final String imagePath, final String codeType) {
        return Observable.fromCallable(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    throw new IllegalArgumentException("not a picture: " + imagePath);
                }
                // One int per pixel. A 4000×3000 picture needs 12 million ints, about 48 MB, on
                // top of the bitmap.
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
                Result result = "1".equals(codeType) ? analyzeLuminanceSourceNoBarCode(source) : analyzeLuminanceSource(source);
                if (result == null) {
                    // No code becomes an error on the Observable rather than a null value, which
                    // RxJava does not accept.
                    throw NotFoundException.getNotFoundInstance();
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static Result decode(LuminanceSource source, java.util.List<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Slower, but searches the picture more thoroughly.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (formats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        MultiFormatReader reader = new MultiFormatReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (Exception e) {
            // Any decode failure, not only NotFound, reads as no code.
            return null;
        }
    }
}
