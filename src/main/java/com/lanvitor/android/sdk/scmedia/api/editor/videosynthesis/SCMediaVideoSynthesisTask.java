/*
 * Public synthesis task whose constructor creates the implementation reflectively by class name
 * and fails fast if that returns null. Every setter, element, start and cancel call is forwarded
 * to it. Frame and Animation builders are turned into elements at the moment they are passed in.
 * setCallback keeps the caller's callback and registers an adapter that reposts every event to the
 * main thread. Set the callback before start so early events are relayed.
 */
package com.lanvitor.android.sdk.scmedia.api.editor.videosynthesis;

import android.os.Handler;
import android.os.Looper;

import com.lanvitor.android.sdk.scmedia.core.util.SCClassCreator;
import com.lanvitor.android.sdk.scmedia.editor.videosynthesis.ISCVideoSynthesisTask;
import com.lanvitor.android.sdk.scmedia.editor.videosynthesis.SCVideoSynthesisCallback;

public class SCMediaVideoSynthesisTask {

    /**
     * Typed by the interface, so the implementation class is referenced only through the string in
     * className.
     */
    private final ISCVideoSynthesisTask innerTask;
    private final Handler mEventHandler;
    /**
     * Read inside each posted Runnable when it runs, so replacing it also redirects events already
     * queued.
     */
    private SCVideoSynthesisCallback statusCallback;
    private static final String className = "com.lanvitor.android.sdk.scmedia.editor.videosynthesis.SCVideoSynthesisTask";

    /**
     * Throws instead of leaving innerTask null, so every constructed instance has a usable inner
     * task.
     */
    public SCMediaVideoSynthesisTask() {
        Object ret = SCClassCreator.createInstance(className);
        if (ret == null) {
            throw new RuntimeException("SCMediaVideoSynthesisTask初始化错误");
        }
        innerTask = (ISCVideoSynthesisTask) ret;
        mEventHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 设置导出视频路径
     *
     * @param path 导出视频路径
     */
    public SCMediaVideoSynthesisTask setSavePath(String path) {
        innerTask.setSavePath(path);
        return this;
    }

    /**
     * 设置配乐
     *
     * @param path bgm路径
     */
    public SCMediaVideoSynthesisTask setBgMusic(String path) {
        innerTask.setBgMusic(path);
        return this;
    }

    /**
     * 设置视频背景图
     *
     * @param path 图片路径
     */
    public SCMediaVideoSynthesisTask setBgPicture(String path) {
        innerTask.setBgPicture(path);
        return this;
    }

    /**
     * 设置视频合成尺寸
     *
     * @param width 宽度
     */
    public SCMediaVideoSynthesisTask setVideoWidth(int width) {
        innerTask.setVideoWidth(width);
        return this;
    }

    /**
     * 设置视频合成尺寸
     *
     * @param height 高度
     */
    public SCMediaVideoSynthesisTask setVideoHeight(int height) {
        innerTask.setVideoHeight(height);
        return this;
    }

    /**
     * 添加图片定格效果
     *
     * @param frame 定格效果参数
     */
    public SCMediaVideoSynthesisTask frame(SCMediaVideoSynthesis.Frame frame) {
        // build() runs here; a Frame missing its picture or area throws IllegalArgumentException,
        // and nothing is passed to the inner task.
        innerTask.frame(frame.build());
        return this;
    }

    /**
     * 添加转场效果
     *
     * @param animation 转场效果参数
     */
    public SCMediaVideoSynthesisTask animation(SCMediaVideoSynthesis.Animation animation) {
        // An Animation without a type throws IllegalArgumentException from build() before the
        // inner task is called.
        innerTask.animation(animation.build());
        return this;
    }

    public SCMediaVideoSynthesisTask start() {
        innerTask.start();
        return this;
    }

    public SCMediaVideoSynthesisTask setCallback(final SCVideoSynthesisCallback callback) {
        this.statusCallback = callback;
        // The adapter captures each event argument as a final value and posts it separately, so
        // the main thread sees events in the order the inner task reported them.
        innerTask.setCallback(new SCVideoSynthesisCallback() {

            @Override
            public void onError(final int errorCode) {
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusCallback.onError(errorCode);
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
     * Runnables already posted are not removed, so queued events can still be delivered after this
     * call.
     */
    public void cancel() {
        innerTask.cancel();
    }
}
