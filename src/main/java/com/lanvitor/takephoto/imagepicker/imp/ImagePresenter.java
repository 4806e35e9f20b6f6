package com.lanvitor.takephoto.imagepicker.imp;

import android.widget.ImageView;

/**
 * Shows a local picture in a grid cell.
 */
public interface ImagePresenter {
    /**
     * Implementations fill imageView with the picture found at uri.
     */
    void onPresentImage(ImageView imageView, String uri, int reqSize, boolean forceOriginSize);
}
