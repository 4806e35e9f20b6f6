/*
 * Holds one guided shot: its name, mask resource, and saved path (null until captured).
 */
package com.lanvitor.android.sdk.camera.plugin.multiphoto;

public class PhotoItem {
    public int mask;
    public String photoName;
    public String photoPath;

    public PhotoItem(String name, int maskResId) {
        photoName = name;
        mask = maskResId;

    }
}
