package com.lanvitor.android.sdk.media.binder;

import android.graphics.Bitmap;
import android.os.Binder;

/**
 * Carries a bitmap between screens of one process inside a Bundle, without parcelling it.
 */
public class BitmapBinder extends Binder {
    /**
     * Holds the caller's bitmap itself, so recycling it on one side affects the other.
     */
    private final Bitmap bitmap;

    public BitmapBinder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
