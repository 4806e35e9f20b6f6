package com.lanvitor.takephoto.imagepicker.imp;

import com.lanvitor.takephoto.imagepicker.Folder;
import com.lanvitor.takephoto.imagepicker.ImageItem;

import java.util.List;

/**
 * Receives the loaded pictures, as one list or grouped by folder.
 */
public interface OnImagesLoadedListener {
    void onImagesLoaded(List<ImageItem> images);

    void onImagesFolderSortLoaded(List<Folder> folders);
}
