/*
 * Holds one still picture shown for a set duration in a rectangle of the output. It produces the
 * picture's ffmpeg input option and a filter chain that scales it, placing it on the background
 * when there is one, under the label frameIndex_final that the task concatenates.
 */
package com.lanvitor.android.sdk.scmedia.editor.videosynthesis;

import android.graphics.Rect;

public class SCVideoSynthesisFrame implements SCVideoSynthesisElement {
    public SCVideoSynthesisAnimation animation;
    public String picture;
    public int x;
    public int y;
    public int width;
    public int height;
    public float duration;
    public int frameIndex;
    public int streamIndex;

    /**
     * Position and size come from the rect edges: Rect(100, 200, 740, 560) gives x 100, y 200,
     * width 640 and height 360.
     */
    public SCVideoSynthesisFrame(String picture, Rect rect, float duration) {
        this.picture = picture;
        this.x = rect.left;
        this.y = rect.top;
        this.width = rect.right - rect.left;
        this.height = rect.bottom - rect.top;
        this.duration = duration;
    }

    public String getLoopString() {
        StringBuilder command = new StringBuilder();
        command.append(" -loop 1 -t " + duration + " -i " + picture);
        return command.toString();
    }

    public String getFilterString(int bgIndex) {
        StringBuilder command = new StringBuilder();
        if (bgIndex != -1) {
            command.append("[" + streamIndex + ":v]scale=w=" + width + ":h=" + height + "[" + streamIndex + "_s];");
            command.append("[" + bgIndex + ":v][" + streamIndex + "_s]overlay=" + x + ":" + y + "[" + frameIndex + "_final];");
        } else {
            command.append("[" + streamIndex + ":v]scale=w=" + width + ":h=" + height + "[" + frameIndex + "_final];");
        }
        return command.toString();
    }
}
