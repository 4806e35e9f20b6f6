package com.lanvitor.takephoto.stick;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picture under the stickers and the rotation preview.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    /**
     * Created from layouts; its behaviour comes from ImageViewTouchBase.
     */
    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
