/*
 * Exposes an Aliyun-based video player view to React Native under the name RCTYCPLivePlayer.
 * createViewInstance builds and configures the view and keeps it in a field that the host
 * lifecycle callbacks then use: pause remembers the volume and mutes, resume restores it and
 * starts playback, and destroy releases the player. JS drives playback through the three string
 * commands that getCommandsMap maps to IDs and receiveCommand handles, and through the url prop,
 * which loads the source and may start it at once. Commands and props act on the view they are
 * given, while the lifecycle callbacks act only on the most recently created view.
 */
package com.draranex.auction.module.livestream;

import android.content.Context;
import android.os.Environment;

import com.aliyun.player.IPlayer;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.draranex.auction.activity.vodplayerview.utils.NetWatchdog;
import com.draranex.auction.activity.vodplayerview.widget.AliyunVodPlayerView;

import java.util.Map;

import javax.annotation.Nullable;

public class YCPLivePlayerManager extends SimpleViewManager<AliyunVodPlayerView> implements LifecycleEventListener {
    private Context reactContext;
    private RCTEventEmitter mEventEmitter;

    /**
     * The single view the lifecycle callbacks act on; it is replaced whenever a new instance is
     * created and set to null on host destroy.
     */
    private AliyunVodPlayerView aliyunVodPlayerView;
    /** The view's volume before the host paused it muted; given back on resume. */
    private Integer volumeBeforePause;

    /**
     * Command IDs must stay distinct, because receiveCommand switches on them and getCommandsMap
     * gives JS the name-to-ID pairs.
     */
    private static final int COMMAND_PAUSE_ID = 1;
    private static final String COMMAND_PAUSE_NAME = "pause";

    private static final int COMMAND_START_ID = 2;
    private static final String COMMAND_START_NAME = "start";

    private static final int COMMAND_STOP_ID = 3;
    private static final String COMMAND_STOP_NAME = "stop";

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                COMMAND_PAUSE_NAME, COMMAND_PAUSE_ID,
                COMMAND_START_NAME, COMMAND_START_ID,
                COMMAND_STOP_NAME, COMMAND_STOP_ID
        );
    }

    @Override
    protected AliyunVodPlayerView createViewInstance(ThemedReactContext reactContext) {
        // Releases the previously tracked player before replacing it, so it is not left running
        // without a reference from this manager.
        if (null != aliyunVodPlayerView) {
            aliyunVodPlayerView.onDestroy();
            aliyunVodPlayerView = null;
        }
        this.reactContext = reactContext;
        mEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        aliyunVodPlayerView = new AliyunVodPlayerView(reactContext);
        aliyunVodPlayerView.setKeepScreenOn(true);
        aliyunVodPlayerView.setPlayingCache(false, Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/test_save_cache", 60 * 60, 300);
        aliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue);
        aliyunVodPlayerView.setVideoScalingMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL);
        // Autoplay stays off, so playback begins only through start(), called from a command, the
        // url prop or onHostResume.
        aliyunVodPlayerView.setAutoPlay(false);
        return aliyunVodPlayerView;
    }

    @Override
    public void onHostResume() {
        if (null != aliyunVodPlayerView) {
            // The saved volume is restored once and then cleared, so a resume without a preceding
            // pause leaves the current volume alone.
            if (null != volumeBeforePause) {
                aliyunVodPlayerView.setCurrentVolume(volumeBeforePause);
                volumeBeforePause = null;
            }
            aliyunVodPlayerView.start();
        }
    }

    @Override
    public void onHostPause() {
        if (null != aliyunVodPlayerView) {
            // The volume is captured before muting; otherwise resume would restore 0.
            volumeBeforePause = aliyunVodPlayerView.getCurrentVolume();
            aliyunVodPlayerView.pause();
            aliyunVodPlayerView.setCurrentVolume(0);
        }
    }

    @Override
    public void onHostDestroy() {
        if (null != aliyunVodPlayerView) {
            // onDestroy releases the player first, then the field is cleared so later lifecycle
            // callbacks skip it.
            aliyunVodPlayerView.stopNestedScroll();
            aliyunVodPlayerView.onDestroy();
            aliyunVodPlayerView = null;
        }
    }

    @Override
    public void receiveCommand(AliyunVodPlayerView root, int commandId, @Nullable ReadableArray readableArray) {
        // IDs match getCommandsMap; "stop" pauses the player rather than destroying it, so a later
        // "start" can resume the view.
        switch (commandId) {
            case COMMAND_PAUSE_ID:
                root.pause();
                break;
            case COMMAND_START_ID:
                root.start();
                break;
            case COMMAND_STOP_ID:
                root.pause();
                break;
            default:
                break;
        }
    }

    /**
     * Takes the view as its argument and, like the "stop" command, only pauses it.
     */
    @ReactMethod
    public void stop(AliyunVodPlayerView aliyunVodPlayerView) {
        aliyunVodPlayerView.pause();
    }


    @ReactProp(name = "url")
    public void setInputUrl(AliyunVodPlayerView aliyunVodPlayerView, @Nullable String url) {
        aliyunVodPlayerView.setUrl(url);
        // Starts automatically only when NetWatchdog reports no 4G connection; on 4G the URL is
        // set but playback waits for an explicit start. A null url is passed straight to setUrl.
        if (!NetWatchdog.is4GConnected(aliyunVodPlayerView.getContext())) {
            aliyunVodPlayerView.start();
        }
    }

    @Override
    public String getName() {
        return "RCTYCPLivePlayer";
    }
}
