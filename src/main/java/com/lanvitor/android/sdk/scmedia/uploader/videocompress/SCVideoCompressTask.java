/*
 * Builds an ffmpeg command that trims a clip and re-encodes it with x264 and AAC, choosing options
 * from the source SCVideoInfo and a compress level, and turns frame progress into percentages for
 * a callback. All setters, including setVideoInfo, must run before generateCommand. That method
 * also sets frameNumber, which onProgress divides by, so progress is only meaningful after the
 * command is generated. Completion passes back the save path.
 */
package com.lanvitor.android.sdk.scmedia.uploader.videocompress;

import android.os.Build;

import com.lanvitor.android.sdk.scmedia.core.jni.SCCmdTask;
import com.lanvitor.android.sdk.scmedia.core.jni.SCVideoInfo;
import com.lanvitor.android.sdk.scmedia.core.util.SystemInfoUtils;
import com.lanvitor.android.sdk.scmedia.utils.SCMediaLog;

/**
 * 视频压缩的ffmpeg命令任务
 */
public class SCVideoCompressTask extends SCCmdTask {

    private SCVideoInfo videoInfo;
    private int frameNumber;

    private String startTime;
    private String endTime;
    private String filePath;
    private String savePath;
    private int compressLevel;

    private SCVideoCompressCallback compressCallback;

    @Override
    protected void onCancel() {
        compressCallback = null;
    }

    @Override
    protected void onError(int errorCode) {
        if (compressCallback != null) {
            compressCallback.onError(errorCode);
        }
    }

    @Override
    protected void onProgress(int progress) {
        // Progress is treated as frames processed; for example, 150 of 600 frames gives 25.
        int percent = (int) ((progress / (double) frameNumber) * 100);
        if (compressCallback != null) {
            compressCallback.onProgress(percent);
        }
    }

    @Override
    protected void onCompletion() {
        if (compressCallback != null) {
            compressCallback.onCompletion(savePath);
        }
    }

    @Override
    protected String generateCommand() {
        // videoInfo must already be set, as it is dereferenced at once.
        SCMediaLog.logw(SCMediaLog.UPLOADER_TAG, "压缩视频 = " + videoInfo.toString());
        // Defaults to the source frame count; level 3 may replace it when it lowers the frame
        // rate.
        frameNumber = videoInfo.framesNumber;
        //按视频源的编码选择解码器，API 19 及以上使用硬件解码，其他编码不支持
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("ffmpeg");
        stringBuilder.append(" -vcodec");
        // Only h264 and hevc sources get a command. From API 19 (KITKAT) the MediaCodec-backed
        // decoder is named, otherwise ffmpeg's software decoder.
        if ("h264".equals(videoInfo.vcodec)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                stringBuilder.append(" h264_mediacodec");
            } else {
                stringBuilder.append(" h264");
            }
        } else if ("hevc".equals(videoInfo.vcodec)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                stringBuilder.append(" hevc_mediacodec");
            } else {
                stringBuilder.append(" hevc");
            }
        } else {
            // Any other codec, including a null vcodec, yields null instead of a command.
            return null;
        }
        // Thread count follows the device core count.
        stringBuilder.append(" -threads " + SystemInfoUtils.getNumCores());
        // Placing -ss and -t before -i makes them apply to the input.
        stringBuilder.append(" -ss " + startTime);
        stringBuilder.append(" -t " + endTime);
        stringBuilder.append(" -i " + filePath);

        // Levels 1 and 2 only set a CRF; level 3 caps bitrate, frame rate and size; any other
        // level adds no quality options.
        switch (compressLevel) {
            case 1:
                //crf 值越大压缩越多，画质越低
                stringBuilder.append(" -crf 28");
                break;
            case 2:
                stringBuilder.append(" -crf 30");
                break;
            case 3:
                //小尺寸转码：限制码率、帧率和分辨率
                if (videoInfo.vbitRate > 1300) {
                    stringBuilder.append(" -b:v 1300k");
                }
                if (videoInfo.abitRate > 128) {
                    stringBuilder.append(" -b:a 128k");
                }
                // Above 20 fps the output is forced to 20, and frameNumber becomes 20 times the
                // duration so percentages track output frames; a duration of 12.5 gives 250.
                if (videoInfo.fps > 20) {
                    stringBuilder.append(" -r 20");
                    frameNumber = (int) (20 * videoInfo.duration);
                }
                //常见宽高比直接使用固定的输出分辨率
                double ratio = videoInfo.width / (double) videoInfo.height;
                // Ratios are compared exactly, so only sizes that divide to these exact doubles
                // match; 1920x1080 gives 1.7777777777777777 and maps to 1280x720. A match leaves
                // the switch and skips proportional scaling.
                if (ratio == 1.3333333333333333) {
                    stringBuilder.append(" -s 1280x960");
                    break;
                } else if (ratio == 0.75) {
                    stringBuilder.append(" -s 960x1280");
                    break;
                } else if (ratio == 0.5625) {
                    stringBuilder.append(" -s 720x1280");
                    break;
                } else if (ratio == 1.7777777777777777) {
                    stringBuilder.append(" -s 1280x720");
                    break;
                }

                //其他比例按短边大小等比缩放
                int resolution = Math.min(videoInfo.width, videoInfo.height) / 1000;
                int width = videoInfo.width;
                int height = videoInfo.height;
                switch (resolution) {
                    case 0:
                        break;
                    case 1:
                        // Dividing and then multiplying by 2 rounds down to an even number; for
                        // example, 1500x1100 becomes 1050x770.
                        width = (int) (videoInfo.width * 0.7) / 2 * 2;
                        height = (int) (videoInfo.height * 0.7) / 2 * 2;
                        break;
                    case 2:
                        width = (int) (videoInfo.width * 0.5) / 2 * 2;
                        height = (int) (videoInfo.height * 0.5) / 2 * 2;
                        break;
                    default:
                        width = (int) (videoInfo.width * 0.3) / 2 * 2;
                        height = (int) (videoInfo.height * 0.3) / 2 * 2;
                        break;
                }
                // Case 0 still appends -s with the original dimensions.
                stringBuilder.append(" -s " + width + "x" + height);
                break;
            default:
                break;
        }

        //如果是mp4
        if (savePath.endsWith(".mp4")) {
            //这个参数会在文件头添加数据以保证在线播放视频
            //开启这个要注意参数的位置
            stringBuilder.append(" -movflags faststart");
        }

        // Output is re-encoded to H.264 with libx264 and AAC with libfdk_aac at the ultrafast
        // preset, and -y overwrites any existing file.
        stringBuilder.append(" -vcodec libx264 -acodec libfdk_aac -preset ultrafast -y " + savePath);
        return stringBuilder.toString();
    }

    public void setCallback(SCVideoCompressCallback callback) {
        this.compressCallback = callback;
    }

    public void setVideoPath(String path) {
        this.filePath = path;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setCompressLevel(int compressLevel) {
        this.compressLevel = compressLevel;
    }

    public void setVideoInfo(SCVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }
}
