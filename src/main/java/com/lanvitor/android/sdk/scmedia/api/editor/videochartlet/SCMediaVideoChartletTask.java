/*
 * Wraps an inner chartlet task behind a fluent builder. Each setter writes one field of a
 * parameter object, and the inner task was constructed with that same object. setCallback keeps
 * the caller's callback and registers an adapter on the inner task that reposts error, completion
 * and progress events to the main thread through a Handler. start and cancel forward directly to
 * the inner task.
 */
package com.lanvitor.android.sdk.scmedia.api.editor.videochartlet;

import android.os.Handler;
import android.os.Looper;

import com.lanvitor.android.sdk.scmedia.editor.videochartlet.SCVideoChartletCallback;
import com.lanvitor.android.sdk.scmedia.editor.videochartlet.SCVideoChartletParam;
import com.lanvitor.android.sdk.scmedia.editor.videochartlet.SCVideoChartletTask;

public class SCMediaVideoChartletTask {

    /**
     * Read when each posted event runs rather than when it was posted, so it must be set before
     * events arrive. A later setCallback call also redirects events that are already queued.
     */
    private SCVideoChartletCallback statusCallback;
    private SCVideoChartletParam mChartletParam = new SCVideoChartletParam();
    /**
     * Field initializers run in textual order, so mChartletParam must stay above this line; moved
     * below it, the inner task would receive null.
     */
    private SCVideoChartletTask innerTask = new SCVideoChartletTask(mChartletParam);
    /**
     * Bound to the main looper, so the caller's callback runs on the UI thread whatever thread the
     * inner task reports from.
     */
    private final Handler mEventHandler = new Handler(Looper.getMainLooper());

    public SCMediaVideoChartletTask outputVideoWidth(int outputVideoWidth) {
        mChartletParam.outputVideoWidth = outputVideoWidth;
        return this;
    }

    public SCMediaVideoChartletTask outputVideoHeight(int outputVideoHeight) {
        mChartletParam.outputVideoHeight = outputVideoHeight;
        return this;
    }

    public SCMediaVideoChartletTask mediaType(int mediaType) {
        mChartletParam.mediaType = mediaType;
        return this;
    }

    public SCMediaVideoChartletTask chartletPath(String chartletPath) {
        mChartletParam.chartletPath = chartletPath;
        return this;
    }

    public SCMediaVideoChartletTask inputVideoPath(String inputVideoPath) {
        mChartletParam.inputVideoPath = inputVideoPath;
        return this;
    }

    public SCMediaVideoChartletTask outputVideoPath(String outputVideoPath) {
        mChartletParam.outputVideoPath = outputVideoPath;
        return this;
    }
    
    /**
     * 设置背景音乐地址
     */
    public SCMediaVideoChartletTask bgmPath(String bgmPath) {
        mChartletParam.bgmPath = bgmPath;
        return this;
    }

    public SCMediaVideoChartletTask videoDuration(int videoDuration) {
        mChartletParam.videoDuration = videoDuration;
        return this;
    }

    public SCMediaVideoChartletTask cropWidth(int cropWidth) {
        mChartletParam.cropWidth = cropWidth;
        return this;
    }

    public SCMediaVideoChartletTask cropHeight(int cropHeight) {
        mChartletParam.cropHeight = cropHeight;
        return this;
    }

    //视频是否镜像
    public SCMediaVideoChartletTask isMirror(boolean isMirror) {
        mChartletParam.isMirror = isMirror;
        return this;
    }

    /**
     * Call setCallback before this; otherwise the inner task has no adapter registered when it
     * begins reporting.
     */
    public SCMediaVideoChartletTask start() {
        innerTask.start();
        return this;
    }

    public SCMediaVideoChartletTask setCallback(final SCVideoChartletCallback callback) {
        this.statusCallback = callback;
        // Each event's argument is captured as a final value and posted as its own Runnable, so
        // the Handler delivers events in the order they were reported.
        innerTask.setCallback(new SCVideoChartletCallback() {
            @Override
            public void onError(final int what) {
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusCallback.onError(what);
                    }
                });
            }

            @Override
            public void onCompletion(final String path) {
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusCallback.onCompletion(path);
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusCallback.onProgress(progress);
                    }
                });
            }
        });
        return this;
    }

    /**
     * Runnables already posted to mEventHandler are not removed, so events queued before cancel
     * can still reach the callback.
     */
    public void cancel() {
        innerTask.cancel();
    }
}
