package com.lanvitor.android.sdk.scmedia.editor.videosynthesis;

/**
 * A slideshow made of pictures and transitions, with an optional background and music.
 */
public interface ISCVideoSynthesisTask {
    void setSavePath(String savePath);

    void setBgMusic(String bgMusic);

    void setBgPicture(String bgPicture);

    void setVideoWidth(int width);

    void setVideoHeight(int height);

    void frame(SCVideoSynthesisElement frame);

    void animation(SCVideoSynthesisElement animation);

    void setCallback(SCVideoSynthesisCallback callback);

    void start();

    void cancel();
}
