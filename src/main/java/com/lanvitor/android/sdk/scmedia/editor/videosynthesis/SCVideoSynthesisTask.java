/*
 * Assembles one ffmpeg command that turns an ordered list of still frames and transitions into a
 * video, then reports progress and results through the callback. The setters and the frame and
 * animation calls collect settings and elements. generateCommand first walks the list to number
 * inputs and link each transition to its neighbouring frames. It then emits all inputs, a filter
 * graph ending in a concat of every segment, and the output options. It also stores the expected
 * frame count that onProgress uses to turn raw progress into a percentage.
 */
package com.lanvitor.android.sdk.scmedia.editor.videosynthesis;

import com.lanvitor.android.sdk.scmedia.core.jni.SCCmdTask;
import com.lanvitor.android.sdk.scmedia.utils.SCMediaLog;

import java.util.ArrayList;
import java.util.List;

public class SCVideoSynthesisTask extends SCCmdTask implements ISCVideoSynthesisTask {
    /**
     * Frames and transitions in playback order. frame and animation both append here, so the order
     * of those calls is the segment order.
     */
    private final List<SCVideoSynthesisElement> elements = new ArrayList<>();
    private String savePath;
    private String bgMusic;
    private String bgPicture;
    private int videoWidth;
    private int videoHeight;
    private SCVideoSynthesisCallback callback;
    /**
     * Set by generateCommand and read by onProgress; it stays zero until a command has been
     * generated.
     */
    private int videoFrameNumber;

    @Override
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public void setBgMusic(String bgMusic) {
        this.bgMusic = bgMusic;
    }

    @Override
    public void setBgPicture(String bgPicture) {
        this.bgPicture = bgPicture;
    }

    @Override
    public void setVideoWidth(int width) {
        this.videoWidth = width;
    }

    @Override
    public void setVideoHeight(int height) {
        this.videoHeight = height;
    }

    @Override
    public void frame(SCVideoSynthesisElement frame) {
        elements.add(frame);
    }

    @Override
    public void animation(SCVideoSynthesisElement animation) {
        elements.add(animation);
    }

    @Override
    protected String generateCommand() {
        SCVideoSynthesisElement prev;
        SCVideoSynthesisElement next;

        // Total output length in seconds, the sum of every frame's and transition's duration.
        // Frames of 3 and 3 seconds with a 1 second transition give 7.
        float duration = 0;
        // index counts ffmpeg inputs in the order the loop strings are later emitted: one per
        // frame and two per linked transition. concatIndex numbers frames only and becomes their
        // frameIndex.
        int index = 0;
        int concatIndex = 0;
        for (int i = 0; i < elements.size(); i++) {
            prev = null;
            next = null;

            if (i > 0) {
                prev = elements.get(i - 1);
            }
            if (i < elements.size() - 1) {
                next = elements.get(i + 1);
            }
            SCVideoSynthesisElement element = elements.get(i);
            if (element instanceof SCVideoSynthesisFrame) {
                SCVideoSynthesisFrame frame = (SCVideoSynthesisFrame) element;
                duration += frame.duration;
                frame.streamIndex = index++;
                frame.frameIndex = concatIndex++;
                if (next instanceof SCVideoSynthesisAnimation) {
                    frame.animation = (SCVideoSynthesisAnimation) next;
                }
            } else if (element instanceof SCVideoSynthesisAnimation) {
                SCVideoSynthesisAnimation animation = (SCVideoSynthesisAnimation) element;
                duration += animation.duration;
                // A transition gets neighbours and input indices only when frames sit on both
                // sides of it. Its two indices follow the preceding frame's, matching the two
                // inputs its getLoopString emits after that frame's one.
                if (prev instanceof SCVideoSynthesisFrame && next instanceof SCVideoSynthesisFrame) {
                    animation.prev = (SCVideoSynthesisFrame) prev;
                    animation.prevStreamIndex = index++;
                    animation.next = (SCVideoSynthesisFrame) next;
                    animation.nextStreamIndex = index++;
                }
            }
        }

        StringBuilder loopCommands = new StringBuilder();
        StringBuilder filterCommands;
        StringBuilder concatCommands;
        int firstFrameIndex = -1;
        int firstAudioIndex = -1;
        loopCommands.append("ffmpeg");
        // This pass relies on the first pass having set each transition's prev and next, because
        // getLoopString reads their pictures.
        for (SCVideoSynthesisElement element : elements) {
            if (element instanceof SCVideoSynthesisFrame) {
                loopCommands.append(((SCVideoSynthesisFrame) element).getLoopString());
            } else if (element instanceof SCVideoSynthesisAnimation) {
                loopCommands.append(((SCVideoSynthesisAnimation) element).getLoopString());
            }
        }

        // Background and music inputs come after all picture inputs, so they take the next free
        // indices. firstFrameIndex stays -1 without a background, which the element filter strings
        // treat as no background.
        if (bgPicture != null) {
            loopCommands.append(" -i ");
            loopCommands.append(bgPicture);
            firstFrameIndex = index++;
        }

        if (bgMusic != null) {
            loopCommands.append(" -i ");
            loopCommands.append(bgMusic);
            firstAudioIndex = index++;
        }

        loopCommands.append(" -filter_complex ");
        filterCommands = new StringBuilder();
        concatCommands = new StringBuilder();

        // number of segments joined by the concat filter
        concatIndex = 0;
        for (SCVideoSynthesisElement element : elements) {
            if (element instanceof SCVideoSynthesisFrame) {
                SCVideoSynthesisFrame frame = (SCVideoSynthesisFrame) element;
                filterCommands.append(frame.getFilterString(firstFrameIndex));
                concatCommands.append("[" + frame.frameIndex + "_final]");
                concatIndex++;
            } else if (element instanceof SCVideoSynthesisAnimation) {
                SCVideoSynthesisAnimation animation = (SCVideoSynthesisAnimation) element;
                filterCommands.append(animation.getFilterString(firstFrameIndex));
                concatCommands.append("[" + animation.prev.frameIndex + "_" + animation.next.frameIndex + "]");
                concatIndex++;
            }
        }
        // Segments are joined in list order as video only; the audio is taken from the music input
        // by the separate map below.
        filterCommands.append(concatCommands.toString() + "concat=n=" + concatIndex + ":v=1:a=0,format=yuv420p[result]");
        loopCommands.append(filterCommands.toString());
        loopCommands.append(" -map [result]");
        if (firstAudioIndex != -1) {
            loopCommands.append(" -map " + firstAudioIndex + ":a");
        }
        // -t caps the output at the summed duration, and -shortest ends it when the shortest
        // mapped stream ends, so a longer music track is cut.
        loopCommands.append(" -s " + videoWidth + "x" + videoHeight + " -vcodec libx264 -c:a libfdk_aac" + " -t " + duration + " -shortest");
        if (savePath.endsWith(".mp4")) {
            // faststart moves the MP4 index to the start of the file so playback can begin before
            // the whole file is read.
            loopCommands.append(" -movflags faststart");
        }
        loopCommands.append(" -y " + savePath);
        // 25 frames per second
        videoFrameNumber = (int) (duration * 25.0F);
        return loopCommands.toString();
    }

    @Override
    public void setCallback(SCVideoSynthesisCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCancel() {
        // Dropping the callback silences any later error, progress or completion reports for this
        // task.
        this.callback = null;
    }

    @Override
    protected void onError(int errorCode) {
        SCMediaLog.logd("scmedia-editor", "视频合成任务执行发生错误");
        // Reading the field once into a local keeps the null check and the call on the same
        // reference, even if onCancel clears the field in between.
        SCVideoSynthesisCallback callback = this.callback;
        if (callback != null) {
            callback.onError(errorCode);
        }
    }

    @Override
    protected void onProgress(int progress) {
        // Treats progress as a count out of videoFrameNumber. For a 7 second video (175 frames), a
        // progress of 70 becomes 40 percent.
        int realProgress = (int) ((double) progress / (((double) videoFrameNumber)) * 100);
        SCVideoSynthesisCallback callback = this.callback;
        if (callback != null) {
            callback.onProgress(realProgress);
        }
    }

    @Override
    protected void onCompletion() {
        SCMediaLog.logd("scmedia-editor", "视频合成任务执行完成");
        SCVideoSynthesisCallback callback = this.callback;
        if (callback != null) {
            callback.onCompletion(savePath);
        }
    }
}
