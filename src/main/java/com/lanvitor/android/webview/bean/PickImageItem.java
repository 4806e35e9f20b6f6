/*
 * Serializable request passed from the web page to the image component when pictures are to be
 * taken or picked. It holds the maximum picture count, the number of pictures already taken, a
 * source type and a picker type. All four are fixed in the constructor and read only through
 * getters.
 */
package com.lanvitor.android.webview.bean;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class PickImageItem implements Serializable {

    /**
     * ImageHandler uses this value for from when the page's request has no "type" key.
     */
    public static final String PICK_TYPE_ALL = "normal";
    public static final String PICK_TYPE_ALBUM = "album";
    public static final String PICK_TYPE_CAMERA = "camera";

    private int maxPicCount;

    private int startNum;

    private String from;

    /**
     * Package-private, so other classes in this package can read or change it without the getter.
     */
    String pickerType;

    /**
     * @param maxPicCount 最大拍照数量
     * @param startNum    已经拍照数量
     * @param from        前端加前缀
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

    @Nullable
    public String getFrom() {
        return from;
    }

    @Nullable
    public String getPickerType() {
        return pickerType;
    }

}
