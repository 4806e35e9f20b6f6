package com.lanvitor.android.chobits;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the in-house native VIN recogniser (its optical character recognition runs in a
 * native library that is not available). This stand-in reads the VIN from the barcode that
 * vehicles carry beside the printed VIN (Code 39, or a QR/Data Matrix code) with zxing, and
 * returns it when it is a well-formed 17-character VIN.
 */
public class VinRecognitionService {
    private static final String VIN_PATTERN = "[A-HJ-NPR-Z0-9]{17}";

    public VinRecognitionService(AssetManager assetManager) {
    }

    /**
     * @return the VIN in the picture, or null when none is found
     */
    public String parseVin(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.CODE_39, BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX));
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), hints).getText().trim().toUpperCase();
            return text.matches(VIN_PATTERN) ? text : null;
        } catch (Exception e) {
            return null;
        }
    }
}
