package com.lanvitor.android.sdk.camera.plugin.result;

import android.content.Context;
import android.widget.ImageView;

/**
 * Load Image.
 */
public interface ImageLoader {

    /**
     * The token may be null, and defaultResId 0 is passed when there is no placeholder.
     */
    void loadImage(Context context, ImageView imageView, String imgUrl, int defaultResId, String token);

}
