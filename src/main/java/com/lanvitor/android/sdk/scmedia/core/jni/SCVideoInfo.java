package com.lanvitor.android.sdk.scmedia.core.jni;

/**
 * What the media engine reads from a video file: size, rotation ("0", "90", ...), length in
 * seconds, frame rate, codecs, bit rates in kbit/s and the number of video frames.
 */
public class SCVideoInfo {
    public int width;
    public int height;
    /**
     * Defaults to "0", so an unset rotation reads as no rotation rather than null.
     */
    public String rotate = "0";
    public double duration;
    public double fps;
    public String fileName;
    public long size;
    public String vcodec;
    public String acodec;
    public int vbitRate;
    public int abitRate;
    public long createTime;
    public int framesNumber;

    @Override
    public String toString() {
        // Meant for logs; bit rates print with a "k" suffix since they are in kbit/s.
        return "SCVideoInfo{" + fileName + " " + width + "x" + height + " rotate=" + rotate + " duration=" + duration
                + " fps=" + fps + " size=" + size + " " + vcodec + "/" + acodec + " " + vbitRate + "k/" + abitRate
                + "k frames=" + framesNumber + " created=" + createTime + "}";
    }
}
