package com.lanvitor.takephoto.utils;

import com.lanvitor.takephoto.imagepicker.ImageItem;

import java.util.List;

public class Utils {

    public static boolean isHttp(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /**
     * Whether the list holds a picture with the same file as item.
     */
    public static boolean isContain(List<ImageItem> items, ImageItem item) {
        for (ImageItem image : items) {
            // Matches on localPath only. An entry without a path never matches, even when item has
            // no path either.
            if (image.localPath != null && image.localPath.equals(item.localPath)) {
                return true;
            }
        }
        return false;
    }
}
