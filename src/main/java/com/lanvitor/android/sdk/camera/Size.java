package com.lanvitor.android.sdk.camera;

/**
 * Width and height of a preview, picture or surface, in pixels.
 */
public class Size {
    public final int width;
    public final int height;

    /**
     * There is no check, so zero or negative sizes are stored as given.
     */
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
