package com.lanvitor.android.sdk.scmedia.api.editor.struct;

/**
 * What a clip of an edited video is.
 */
public enum MediaType {
    /**
     * A clip is one of these two kinds.
     */
    ANY_VIDEO_TYPE, ANY_IMAGE_TYPE
}
