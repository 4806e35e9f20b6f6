package com.lanvitor.android.sdk.camera.enums;

/**
 * The main modes of the camera screen; each plugin belongs to one of them.
 */
public enum MainType {
    TYPE_SCAN,
    TYPE_TAKE_SCAN,
    TYPE_TAKE_PICTURE,
    TYPE_AR,
    TYPE_RECORD_VIDEO
}
