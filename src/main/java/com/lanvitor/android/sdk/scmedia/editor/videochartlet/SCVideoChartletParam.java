package com.lanvitor.android.sdk.scmedia.editor.videochartlet;

/**
 * A sticker job: the video (mediaType 1) or picture (0) in, the sticker and music over it, the
 * crop, mirror and length, and where the result goes.
 */
public class SCVideoChartletParam {
    public String inputVideoPath;
    public String chartletPath;
    public String bgmPath;
    public String outputVideoPath;
    public int outputVideoWidth;
    public int outputVideoHeight;
    public int mediaType;
    public int videoDuration;
    public int cropWidth;
    public int cropHeight;
    public boolean isMirror;
}
