package com.lanvitor.android.sdk.camera.model;

/**
 * A finished recording: the mp4 file and its cover picture.
 */
public class VideoModel {
    /**
     * Both paths stay null until assigned. There is no constructor to set them.
     */
    public String videoPath;
    public String coverPath;
}
