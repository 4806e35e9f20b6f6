package com.lanvitor.takephoto.stick.stickinf;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * One sticker: its picture and where it is drawn, in view coordinates.
 */
public class StickerItem {
    public Bitmap bitmap;
    /**
     * Maps bitmap coordinates to view coordinates. It starts as the identity, which draws the
     * sticker at the view's top left.
     */
    public Matrix matrix = new Matrix();

    public StickerItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
