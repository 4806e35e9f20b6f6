package com.lanvitor.android.sdk.pureshare.model;

/**
 * 分享文案
 */
public class ShareCopyWrite {

    /**
     * Gson fills this by field name. There is no setter.
     */
    private String copywriting;

    public String getCopywriting() {
        return copywriting;
    }
}
