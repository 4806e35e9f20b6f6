package com.lanvitor.android.sdk.shareaction.rxprocess;

/**
 * 小程序分享封面：5:4，最大 500x400，不超过 128KB
 */
public class ObtainMiniProgramImage extends ObtainImageIcon {

    public ObtainMiniProgramImage() {
        // The limit is 128 * 1024 = 131,072 bytes. 500x400 is only a bound, and the source keeps
        // its own aspect ratio inside it.
        super(128 * 1024, null, 500, 400);
    }
}
