/*
 * Serializable parameters for an image pick: a maximum picture count, a starting number, a source
 * string and a picker type, each readable and replaceable through accessors.
 */
package com.lanvitor.android.jarvis.webview.bridge.model;

import java.io.Serializable;

public final class PickImageItem implements Serializable {

    /**
     * pickerType is stored as given and is never checked against these three strings.
     */
    private static final String PICK_TYPE_ALL = "normal";
    private static final String PICK_TYPE_ALBUM = "album";
    private static final String PICK_TYPE_CAMERA = "camera";


    private int maxPicCount;
    private int startNum;
    private String from;
    private String pickerType;

    /**
     * No range or null checks are made, so the counts may be zero or negative and the strings
     * null.
     */
    public PickImageItem(int maxPicCount, int startNum, String from, String pickerType) {
        this.maxPicCount = maxPicCount;
        this.startNum = startNum;
        this.from = from;
        this.pickerType = pickerType;
    }

    public int getMaxPicCount() {
        return maxPicCount;
    }

    public int getStartNum() {
        return startNum;
    }

    public String getFrom() {
        return from;
    }

    public String getPickerType() {
        return pickerType;
    }

    public void setMaxPicCount(int maxPicCount) {
        this.maxPicCount = maxPicCount;
    }

    public void setStartNum(int startNum) {
        this.startNum = startNum;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setPickerType(String pickerType) {
        this.pickerType = pickerType;
    }
}
