/*
 * Builds an ffmpeg command that copies a video's streams unchanged while setting a new rotate
 * value on its first video stream, and reports the result through a compress callback. The setters
 * must be called before generateCommand runs, because it reads the source path, save path and
 * rotation directly. The same save path is later handed to onCompletion.
 */
package com.lanvitor.android.sdk.scmedia.uploader.videocompress;

import com.lanvitor.android.sdk.scmedia.core.jni.SCCmdTask;

/**
 * 视频换元数据的ffmpeg任务
 * 主要是换视频的旋转角度
 */
public class SCVideoChangeMetadataTask extends SCCmdTask {

    private String rotate;
    private String savePath;
    private String filePath;
    private SCVideoCompressCallback compressCallback;


    @Override
    protected void onCancel() {
        // Dropping the callback on cancel means any later error or completion report is ignored.
        compressCallback = null;
    }

    @Override
    protected void onError(int errorCode) {
        if (compressCallback != null) {
            compressCallback.onError(errorCode);
        }
    }

    /**
     * Progress is not forwarded, so callers only hear about errors and completion.
     */
    @Override
    protected void onProgress(int progress) {
    }

    @Override
    protected void onCompletion() {
        if (compressCallback != null) {
            compressCallback.onCompletion(savePath);
        }
    }

    @Override
    protected String generateCommand() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ffmpeg");
        stringBuilder.append(" -i " + filePath);
        // With -c copy nothing is re-encoded, so only the stream metadata changes.
        stringBuilder.append(" -c copy -metadata:s:v:0" + " rotate=" + rotate);
        stringBuilder.append(" -y " + savePath);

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

    public void setRotate(String rotate) {
        this.rotate = rotate;
    }
}
