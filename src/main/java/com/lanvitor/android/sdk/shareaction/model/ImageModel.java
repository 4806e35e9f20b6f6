package com.lanvitor.android.sdk.shareaction.model;

/**
 * 分享图片：本地文件路径，以及发送给渠道的缩略图数据
 */
public class ImageModel {

    /**
     * Null when there is no picture, e.g. a link shared without an icon.
     */
    private final String mImagePath;
    /**
     * Stays null until setThumbData is called.
     */
    private byte[] mThumbData;

    public ImageModel(String imagePath) {
        mImagePath = imagePath;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public byte[] getThumbData() {
        return mThumbData;
    }

    /**
     * Returns this, so a map step can set the data and return the model in one expression.
     */
    public ImageModel setThumbData(byte[] thumbData) {
        mThumbData = thumbData;
        return this;
    }
}
