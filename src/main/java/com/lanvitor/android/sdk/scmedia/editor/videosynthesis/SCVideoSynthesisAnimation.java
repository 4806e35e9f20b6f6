/*
 * Describes a transition between the two still frames around it and turns it into ffmpeg command
 * fragments. The task fills in prev, next and both stream indices before either method is called.
 * getLoopString adds the transition's own inputs, and getFilterString chains filters on them into
 * one segment labelled prevFrameIndex_nextFrameIndex, which is optionally placed on a background
 * input.
 */
package com.lanvitor.android.sdk.scmedia.editor.videosynthesis;

import com.lanvitor.android.sdk.scmedia.core.SCMediaType;

public class SCVideoSynthesisAnimation implements SCVideoSynthesisElement {
    public SCMediaType.VideoSynthesisAnimationType animationType;
    public float duration;
    public SCVideoSynthesisFrame prev;
    public SCVideoSynthesisFrame next;
    /**
     * Input positions in the ffmpeg command of this transition's own copies of prev's and next's
     * pictures. The task assigns them in the same order that getLoopString emits those inputs.
     */
    public int prevStreamIndex;
    public int nextStreamIndex;

    public SCVideoSynthesisAnimation(SCMediaType.VideoSynthesisAnimationType animationType, float duration) {
        this.animationType = animationType;
        this.duration = duration;
    }

    /**
     * Emits two inputs, not one, so the transition reads its own copies of both pictures. Each
     * copy is looped as a still for the transition's duration, which keeps the neighbouring
     * frames' segments separate.
     */
    public String getLoopString() {
        StringBuilder command = new StringBuilder();
        command.append(" -loop 1 -t " + duration + " -i " + prev.picture);
        command.append(" -loop 1 -t " + duration + " -i " + next.picture);
        return command.toString();
    }

    /**
     * bgIndex is the input index of a background picture, or -1 for none. Each case scales both
     * inputs to their frames' sizes, combines them, and ends with the label the task feeds to
     * concat. With a background, the result is first labelled with a _temp suffix and then
     * overlaid on the background at prev's x and y. A type with no case yields an empty string.
     */
    public String getFilterString(int bgIndex) {
        StringBuilder command = new StringBuilder();
        switch (animationType) {
            default:
                break;
            // prev fades out to black while next, given an alpha channel so fade can act on
            // transparency, fades in from fully transparent. Overlaying next on prev then
            // crossfades the two.
            case FADE: //透明度渐变
                command.append("[" + prevStreamIndex + ":v]scale=w=" + prev.width + ":h=" + prev.height + "[" + prevStreamIndex + "_s];");
                command.append("[" + nextStreamIndex + ":v]scale=w=" + next.width + ":h=" + next.height + "[" + nextStreamIndex + "_s];");
                command.append("[" + prevStreamIndex + "_s]fade=t=out:st=0:d=" + duration + "[" + prevStreamIndex + "_out];");
                command.append("[" + nextStreamIndex + "_s]format=yuva420p,fade=t=in:st=0:d=" + duration + ":alpha=1[" + nextStreamIndex + "_in];");
                command.append("[" + prevStreamIndex + "_out][" + nextStreamIndex + "_in]");
                command.append("overlay");
                if (bgIndex != -1) {
                    command.append("[" + prev.frameIndex + "_" + next.frameIndex + "_temp];");
                    command.append("[" + bgIndex + ":v][" + prev.frameIndex + "_" + next.frameIndex + "_temp]overlay=" + prev.x + ":" + prev.y);
                    command.append("[" + prev.frameIndex + "_" + next.frameIndex + "];".toString());
                } else {
                    command.append("[" + prev.frameIndex + "_" + next.frameIndex + "];".toString());
                }
                break;
            case DISSOLVE: //交替渐变
                command.append("[" + prevStreamIndex + ":v]scale=w=" + prev.width + ":h=" + prev.height + "[" + prevStreamIndex + "_s];");
                command.append("[" + nextStreamIndex + ":v]scale=w=" + next.width + ":h=" + next.height + "[" + nextStreamIndex + "_s];");
                command.append("[" + prevStreamIndex + "_s][" + nextStreamIndex + "_s]");
                // Mixes the two inputs by time T. With duration 2 at T 0.5, a pixel is 0.25 of
                // next (B) plus 0.75 of prev (A), and it is all next once T reaches duration.
                command.append("blend=all_expr='B*T/" + duration + "+A*(1-T/" + duration + ")'");
                if (bgIndex != -1) {
                    command.append("[" + prev.frameIndex + "_" + next.frameIndex + "_temp];");
                    command.append("[" + bgIndex + ":v][" + prev.frameIndex + "_" + next.frameIndex + "_temp]overlay=" + prev.x + ":" + prev.y);
                    command.append("[" + prev.frameIndex + "_" + next.frameIndex + "];");
                } else {
                    command.append("[" + prev.frameIndex + "_" + next.frameIndex + "];");
                }
                break;
            case MOVE_IN: //从左往右移入
                command.append("[" + prevStreamIndex + ":v]scale=w=" + prev.width + ":h=" + prev.height + "[" + prevStreamIndex + "_s];");
                command.append("[" + nextStreamIndex + ":v]scale=w=" + next.width + ":h=" + next.height + "[" + nextStreamIndex + "_s];");
                command.append("[" + prevStreamIndex + "_s][" + nextStreamIndex + "_s]");
                // next slides in from the left over prev, with x running from -0.96w at t 0 to
                // 0.04w at t equal to duration. With w 1000 and duration 2, it sits at -460 after
                // one second.
                command.append("overlay=x='(" + 0.04 + "+t/" + duration + ")*w-w':y=0");
                if (bgIndex != -1) {
                    command.append("[" + prev.frameIndex + "_" + next.frameIndex + "_temp];");
                    command.append("[" + bgIndex + ":v][" + prev.frameIndex + "_" + next.frameIndex + "_temp]overlay=" + prev.x + ":" + prev.y);
                    command.append("[" + prev.frameIndex + "_" + next.frameIndex + "];");
                } else {
                    command.append("[" + prev.frameIndex + "_" + next.frameIndex + "];");
                }
                break;
            case PULL_DOWN: //从上往下剪切移入
                command.append("[" + prevStreamIndex + ":v]scale=w=" + prev.width + ":h=" + prev.height + "[" + prevStreamIndex + "_s];");
                command.append("[" + nextStreamIndex + ":v]scale=w=" + next.width + ":h=" + next.height + "[" + nextStreamIndex + "_s];");
                command.append("[" + prevStreamIndex + "_s][" + nextStreamIndex + "_s]");
                // Rows above the line H*T/duration show next (B) and rows below it show prev (A).
                // With H 1000 and duration 2, the line is at row 500 after one second, so next is
                // revealed downward.
                command.append("blend=all_expr='if(gte(Y-H*T/" + duration + ",0),A,B)'");
                if (bgIndex != -1) {
                    command.append("[" + prev.frameIndex + "_" + next.frameIndex + "_temp];");
                    command.append("[" + bgIndex + ":v][" + prev.frameIndex + "_" + next.frameIndex + "_temp]overlay=" + prev.x + ":" + prev.y);
                    command.append("[" + prev.frameIndex + "_" + next.frameIndex + "];");
                } else {
                    command.append("[" + prev.frameIndex + "_" + next.frameIndex + "];");
                }
                break;
            case MULTI: //多图并列展示
                // Builds a canvas the size of prev for the transition's length and puts prev at
                // half size in the top-left. next, also at half size, is offset by half of prev's
                // width and height, which puts it in the bottom-right. Integer halving drops odd
                // pixels, so width 1081 scales to 540.
                command.append("color=size=" + prev.width + "x" + prev.height + ":d=" + duration + "[" + prev.frameIndex + "_" + next.frameIndex + "_base];");
                command.append("[" + prevStreamIndex + ":v]scale=w=" + prev.width / 2 + ":h=" + prev.height / 2 + "[" + prevStreamIndex + "_s];");
                command.append("[" + nextStreamIndex + ":v]scale=w=" + next.width / 2 + ":h=" + next.height / 2 + "[" + nextStreamIndex + "_s];");
                command.append("[" + prev.frameIndex + "_" + next.frameIndex + "_base][" + prevStreamIndex + "_s]overlay[" + prevStreamIndex + "_temp];");
                command.append("[" + prevStreamIndex + "_temp][" + nextStreamIndex + "_s]overlay=x=" + prev.width / 2 + ":y=" + prev.height / 2);
                if (bgIndex != -1) {
                    command.append("[" + prev.frameIndex + "_" + next.frameIndex + "_temp];");
                    command.append("[" + bgIndex + ":v][" + prev.frameIndex + "_" + next.frameIndex + "_temp]overlay=" + prev.x + ":" + prev.y + "[" + prev.frameIndex + "_" + next.frameIndex + "];");
                } else {
                    command.append("[" + prev.frameIndex + "_" + next.frameIndex + "];");
                }
                break;
        }
        return command.toString();
    }
}
