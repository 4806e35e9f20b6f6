package com.lanvitor.takephoto;

import com.lanvitor.takephoto.imagepicker.ImageItem;

import java.util.List;

/**
 * The host's listener for the chosen pictures and videos with their details.
 */
public interface IVideoAndPhotoOperation {
    /**
     * Called with the items the user picked, pictures and videos alike.
     */
    void onSelect(List<ImageItem> items);
}
