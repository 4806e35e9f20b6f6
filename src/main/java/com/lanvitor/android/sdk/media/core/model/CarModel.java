package com.lanvitor.android.sdk.media.core.model;

/**
 * One car model template offered by the camera: its position, a picture and a name.
 */
public class CarModel {
    /**
     * Set only by the constructor; nothing here changes a model afterwards.
     */
    private int index;
    private String image;
    private String name;

    public CarModel(int index, String image, String name) {
        this.index = index;
        this.image = image;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
