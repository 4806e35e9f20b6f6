/*
 * Builds one ffmpeg command that renders a video (mediaType 1) or an image into an output file. It
 * can crop to an aspect ratio, mirror, rotate images by their EXIF orientation, fit the source to
 * a chartlet image and overlay it, and map in a background-music input. Source size comes from
 * SCCoreJNI.getVideoInfo for video and from decoding the bitmap otherwise. framesNumber is set
 * while building the command and later turns raw progress into a percentage. Reports go to an
 * optional SCVideoChartletCallback, which cancel clears.
 */
package com.lanvitor.android.sdk.scmedia.editor.videochartlet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.lanvitor.android.sdk.scmedia.core.jni.SCCmdTask;
import com.lanvitor.android.sdk.scmedia.core.jni.SCCoreJNI;
import com.lanvitor.android.sdk.scmedia.core.jni.SCVideoInfo;
import com.lanvitor.android.sdk.scmedia.utils.SCMediaLog;

import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 视频贴纸任务
 *
 */
public class SCVideoChartletTask extends SCCmdTask {
    final private SCVideoChartletParam mParam;
    private SCVideoChartletCallback callback;
    /**
     * Set by generateCommand, which start runs before queuing, so onProgress has a value to divide
     * by. Images always use 1.
     */
    private int framesNumber; //总帧数

    public SCVideoChartletTask(SCVideoChartletParam param) {
        mParam = param;
    }

    /**
     * Orientations other than the four listed, and files that cannot be read, give 0.
     */
    private static int getRotateDegree(String videoFilePath) {
        int rotateDegree = 0;
        try {
            ExifInterface exif = new ExifInterface(videoFilePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotateDegree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateDegree = 270;
                    break;
            }
        } catch (IOException e) {
        }
        return rotateDegree;
    }

    @Override
    protected String generateCommand() {
        int videoWidth = 0, videoHeight = 0;
        double videoDuration = 0;
        // Only the video branch overwrites this default, and -r is emitted only for video.
        int frameRate = 25;
        int chartletWidth = 0, chartletHeight = 0;
        int rotateDegree = 0;

        if (mParam.mediaType == 1) {//视频, 不使用旋转滤镜
            SCVideoInfo videoInfo = SCCoreJNI.getVideoInfo(mParam.inputVideoPath);
            videoWidth = videoInfo.width;
            videoHeight = videoInfo.height;

            //旋转90度时宽高需要对调
            if (videoInfo.rotate.equals("90") || videoInfo.rotate.equals("-90")) {
                int t = videoWidth;
                videoWidth = videoHeight;
                videoHeight = t;
            }

            videoDuration = videoInfo.duration;
            // A nonzero requested duration caps the length. A 30 s video with 10 s requested gives
            // 10 s.
            if (mParam.videoDuration != 0) {
                videoDuration = Math.min(mParam.videoDuration, videoInfo.duration);
            }
            //计算总帧数
            framesNumber = (int) (videoInfo.fps * videoDuration);
            // Truncates the frame rate, so 29.97 fps becomes -r 29. framesNumber above keeps the
            // fraction: 29.97 × 10 s gives 299 frames.
            frameRate = (int) videoInfo.fps;
        } else {//图片
            Bitmap srcBmp = BitmapFactory.decodeFile(mParam.inputVideoPath);
            rotateDegree = getRotateDegree(mParam.inputVideoPath);
            videoWidth = srcBmp.getWidth();
            videoHeight = srcBmp.getHeight();

            if (rotateDegree == 90 || rotateDegree == 270) {
                int tmp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = tmp;
            }

            framesNumber = 1;//总帧数
        }

        // The chartlet's decoded size becomes the output canvas in the chartlet branch and the
        // output size for video.
        if (mParam.chartletPath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(mParam.chartletPath);
            chartletWidth = bitmap.getWidth();
            chartletHeight = bitmap.getHeight();
        }
        /** 命令行参数 */
        StringBuilder command = new StringBuilder();
        // Input indices follow append order: 0 is the source, 1 the chartlet if present, and the
        // music is 2 with a chartlet or 1 without. The -map lines below rely on this order.
        command.append("ffmpeg");

        //输入源素材
        command.append(" -i " + mParam.inputVideoPath);
        if (mParam.chartletPath != null) {
            command.append(" -i " + mParam.chartletPath);
        }
        //背景音乐
        if (mParam.bgmPath != null) {
            command.append(" -i " + mParam.bgmPath);
        }
        //视频滤镜
        if (mParam.chartletPath != null) {//与贴纸合成时
            /**
             * 先对输入源进行一次crop转换，然后再缩放到贴纸的宽度和高度
             * 以获取最大的区域进行合成
             */
            command.append(" -filter_complex ");
            // Filters are chained with commas on the first input's video and end in the label
            // [source].
            command.append("[0:v]");

            //视频旋转
            if (rotateDegree == 90) {
                // transpose=1 turns 90° clockwise and transpose=2 counter-clockwise, so two
                // transpose=2 give 180°.
                command.append("transpose=1,");
            } else if (rotateDegree == 270) {
                command.append("transpose=2,");
            } else if (rotateDegree == 180) {
                command.append("transpose=2,transpose=2,");
            }

            //镜像
            if (mParam.isMirror) {
                command.append("hflip,");
            }

            // A cropWidth of 0 means no crop. Otherwise cropHeight is the divisor of the ratio.
            if (mParam.cropWidth != 0) {
                //默认使用原始视频的宽度
                int cropRetW = videoWidth;
                // Height follows the crop ratio at full width, e.g. 720 wide with a 1:1 crop gives
                // 720, centred at (videoHeight-720)/2; a crop taller than the frame fits its height
                // instead, centred across.
                int cropRetH = (int) (cropRetW / ((float) mParam.cropWidth / mParam.cropHeight));
                if (videoHeight < cropRetH) {
                    //按照高度进行crop
                    cropRetH = videoHeight;
                    cropRetW = (int) (cropRetH * ((float) mParam.cropWidth / mParam.cropHeight));
                }
                // For a 1280x720 video and a 1:1 crop, cropRetH starts at 1280, which exceeds 720.
                // Both sides become 720, giving crop=720:720:280:0.
                command.append("crop=" + cropRetW + ":" + cropRetH + ":" + (videoWidth - cropRetW) / 2 + ":" + (videoHeight - cropRetH) / 2 + ",");
                // Later scaling uses the cropped size, so the aspect ratio comes from the crop.
                videoWidth = cropRetW;
                videoHeight = cropRetH;
            }

            // For a landscape chartlet, the source is scaled to the chartlet's height with its own
            // aspect, and the width is rounded up to even. It is then cropped centrally or padded
            // with black sides to the chartlet's width. A 720x720 source with a 1000x600 chartlet
            // scales to 600x600 and pads to 1000 at x=200.
            if (chartletWidth > chartletHeight) {
                //按照贴纸的高度进行缩放
                int targetH = chartletHeight;
                int targetW = (int) (targetH * ((double) videoWidth / (double) videoHeight));
                //必须保证宽高是偶数
                if (targetW % 2 != 0) targetW += 1;
                command.append("scale=" + targetW + ":" + targetH + ",");

                if (targetW > chartletWidth) {
                    command.append("crop=" + chartletWidth + ":" + targetH + ":" + (targetW - chartletWidth) / 2 + ":0");
                    command.append("[source];");
                } else {
                    command.append("pad=" + chartletWidth + ":" + targetH + ":" + (chartletWidth - targetW) / 2 + ":0:black");
                    command.append("[source];");
                }
            } else {
                //按照贴纸的宽度进行缩放
                int targetW = chartletWidth;
                int targetH = (int) (targetW / ((double) videoWidth / (double) videoHeight));
                //必须保证宽高是偶数
                if (targetH % 2 != 0) targetH += 1;
                command.append("scale=" + targetW + ":" + targetH + ",");

                if (targetH > chartletHeight) {
                    command.append("crop=" + chartletWidth + ":" + chartletHeight + ":0:" + (targetH - chartletHeight) / 2);
                    command.append("[source];");
                } else {
                    command.append("pad=" + chartletWidth + ":" + chartletHeight + ":0:" + (targetH - chartletHeight) / 2 + ":black");
                    command.append("[source];");
                }
            }
            //叠加贴纸
            command.append("[source][1:v]");
            command.append("overlay=x=0:y=0");
            command.append("[result]");

            //指定输出源
            command.append(" -map [result]");
            if (mParam.bgmPath != null) {
                // With explicit -map, only mapped streams are written. Without background music,
                // the output therefore has no audio.
                command.append(" -map 2:a");
            }
        } else if (mParam.mediaType == 0) {//图片, 无贴纸时
            command.append(" -filter_complex ");
            command.append("[0:v]");

            //图片旋转
            if (rotateDegree == 90) {
                command.append("transpose=1");
            } else if (rotateDegree == 270) {
                command.append("transpose=2");
            } else if (rotateDegree == 180) {
                command.append("transpose=2,transpose=2");
            } else {
                // When there is no rotation, a scale to the image's own size gives the chain a
                // first filter. The crop and hflip steps that follow start with a comma and need
                // one before them.
                command.append("scale=" + videoWidth + ":" + videoHeight);
            }

            // Rotation comes first in this chain, so the crop works on the swapped size and is
            // centred along one axis only. A 1080x1920 image with a 1:1 crop gives
            // crop=1080:1080:0:420.
            if (mParam.cropWidth != 0) {
                //默认使用原始宽度
                int cropRetW = videoWidth;
                int cropRetH = (int) (cropRetW / ((float) mParam.cropWidth / mParam.cropHeight));

                if (videoHeight < cropRetH) {
                    //按照高度进行crop
                    cropRetH = videoHeight;
                    cropRetW = (int) (cropRetH * ((float) mParam.cropWidth / mParam.cropHeight));
                    command.append(",crop=" + cropRetW + ":" + cropRetH + ":" + (videoWidth - cropRetW) / 2 + ":0");
                } else {
                    command.append(",crop=" + cropRetW + ":" + cropRetH + ":0:" + (videoHeight - cropRetH) / 2);
                }
            }

            //镜像
            if (mParam.isMirror) {
                command.append(",hflip");
            }

            command.append("[result]");


            //输出视频源
            command.append(" -map [result]");
        } else {//视频, 无贴纸时
            // Video without a chartlet is cropped, optionally mirrored, then scaled to the cropped
            // size. The music, if any, is input 1 here.
            command.append(" -filter_complex ");
            command.append("[0:v]");

            int scaleH = videoHeight;
            if (mParam.cropWidth != 0) {
                //默认使用原始视频的宽度
                int cropRetW = videoWidth;
                int cropRetH = (int) (cropRetW / ((float) mParam.cropWidth / mParam.cropHeight));
                if (videoHeight < cropRetH) {
                    //按照高度进行crop
                    cropRetH = videoHeight;
                    cropRetW = (int) (cropRetH * ((float) mParam.cropWidth / mParam.cropHeight));
                }
                command.append("crop=" + cropRetW + ":" + cropRetH + ":" + (videoWidth - cropRetW) / 2 + ":" + (videoHeight - cropRetH) / 2 + ",");
                // The scale and the output size below follow the crop.
                videoWidth = cropRetW;
                scaleH = videoHeight = cropRetH;
            }

            //视频镜像
            if (mParam.isMirror) {
                command.append("hflip,");
            }

            command.append("scale=" + videoWidth + ":" + scaleH);
            command.append("[result]");

            //输出视频源和音频源
            command.append(" -map [result]");
            if (mParam.bgmPath != null) {
                command.append(" -map 1:a");
            }
        }

        // Encoding options are added only for video. Image output gets no -r, -s or -t, so its
        // size is whatever the filter chain produces.
        if (mParam.mediaType == 1) {
            int fixOutputVideoW = 0, fixOutputVideoH = 0;
            double outputRatio = 0;
            //制定编码参数
            if (mParam.chartletPath == null) {
                outputRatio = (double) videoWidth / (double) videoHeight;
            } else {//以贴纸的宽高比为准
                videoWidth = chartletWidth;
                videoHeight = chartletHeight;
                outputRatio = (double) videoWidth / (double) videoHeight;
            }

            //设置常用的宽高比的视频保持原比率
            DecimalFormat df = new DecimalFormat("0.00");
            // The ratio is rounded to two decimals and matched against common shapes. 1080x1920
            // gives "0.56", which matches 9:16 and yields 540x960. An unmatched ratio leaves both
            // values at 0, so the output keeps the cropped or chartlet size. Both sides are
            // formatted the same way, so the locale's decimal sign does not affect the match.
            String ratio = df.format(outputRatio);
            if (df.format(9d / 16d).equals(ratio)) {
                fixOutputVideoW = 540;
                fixOutputVideoH = 960;
            } else if (df.format(16d / 9d).equals(ratio)) {
                fixOutputVideoW = 960;
                fixOutputVideoH = 540;
            } else if (df.format(3d / 4d).equals(ratio)) {//3:4
                fixOutputVideoW = 600;
                fixOutputVideoH = 800;
            } else if (df.format(4d / 3d).equals(ratio)) {//4:3
                fixOutputVideoW = 800;
                fixOutputVideoH = 600;
            } else if (df.format(1d).equals(ratio)) {//1:1
                fixOutputVideoW = 800;
                fixOutputVideoH = 800;
            }

            //设置宽高尺寸
            if (mParam.outputVideoWidth != 0) {
                fixOutputVideoW = mParam.outputVideoWidth;
            }
            if (mParam.outputVideoHeight != 0) {
                fixOutputVideoH = mParam.outputVideoHeight;
            }

            command.append(" -r " + frameRate);
            int outputW = fixOutputVideoW != 0 ? fixOutputVideoW : videoWidth;
            int outputH = fixOutputVideoH != 0 ? fixOutputVideoH : videoHeight;
            command.append(" -s " + outputW + "x" + outputH);
            // The duration is appended as a double, for example "-t 10.0", so the trimmed length
            // applies to the output.
            command.append(" -vcodec libx264 -c:a libfdk_aac -crf 18 -t " + videoDuration);
        }

        if (mParam.outputVideoPath.endsWith(".mp4")) {
            // faststart moves the MP4 index to the front of the file after encoding.
            command.append(" -movflags faststart");
        }
        // -y overwrites any existing file at the output path.
        command.append(" -y " + mParam.outputVideoPath);
        return command.toString();
    }


    public void setCallback(SCVideoChartletCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCancel() {
        // With the callback dropped, any later error, progress or completion reports from the
        // engine are ignored.
        this.callback = null;
    }

    @Override
    protected void onError(int errorCode) {
        SCMediaLog.logd("scmedia-editor", "视频合成任务执行发生错误");
        if (callback != null) {
            callback.onError(errorCode);
        }
    }

    @Override
    protected void onProgress(int progress) {
        //转换成百分比
        progress = (int) ((double) progress / framesNumber * 100);
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    @Override
    protected void onCompletion() {
        SCMediaLog.logd("scmedia-editor", "视频合成任务执行完成");
        if (callback != null) {
            callback.onCompletion(mParam.outputVideoPath);
        }
    }
}
