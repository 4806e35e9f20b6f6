package com.lanvitor.android.sdk.pureshare.api;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载，由接入方在 ShareSocial.initShareSocial 时提供
 */
public interface ImageLoader {

    /**
     * Implementations put the image at url into imageView.
     */
    void loadImage(Context context, ImageView imageView, String url);
}
