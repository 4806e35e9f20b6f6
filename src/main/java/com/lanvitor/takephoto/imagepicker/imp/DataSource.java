package com.lanvitor.takephoto.imagepicker.imp;

/**
 * Where the picker's pictures come from.
 */
public interface DataSource {
    /**
     * The items are delivered through the given listener.
     */
    void provideMediaItems(OnImagesLoadedListener imagesLoadedListener);
}
