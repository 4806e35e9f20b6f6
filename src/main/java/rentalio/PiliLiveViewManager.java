/*
 * Exposes the player view to React Native as the "RCTNodePlayer" component. createViewInstance
 * builds the view, sets its player options and starts a main-thread loop that sends progress
 * events each second. Props, commands and host lifecycle callbacks all act on the stored view. The
 * shared paused flag carries the autoplay choice and the state at host pause, so a later resume
 * can decide whether to restart.
 */
package rentalio;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.pili.pldroid.player.widget.PLVideoView;

import java.util.Map;

import javax.annotation.Nullable;

public class PiliLiveViewManager extends SimpleViewManager<PLVideoViewEx> implements LifecycleEventListener {

  private static final String TAG = PiliLiveViewManager.class.getSimpleName();
  private static final int MEDIA_INFO_BUFFERING_START = 701;
  private static final int MEDIA_INFO_BUFFERING_END = 702;
  private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
  private static final int MEDIA_INFO_AUDIO_RENDERING_START = 10002;
  private static final int MEDIA_INFO_UNKNOWN = 1;
  private static final int COMMAND_PAUSE_ID = 1;
  private static final String COMMAND_PAUSE_NAME = "pause";
  private static final int COMMAND_START_ID = 2;
  private static final String COMMAND_START_NAME = "start";
  private static final int COMMAND_STOP_ID = 3;
  private static final String COMMAND_STOP_NAME = "stop";

  /**
   * Holds only the most recently created view, because each createViewInstance call overwrites it;
   * lifecycle callbacks and getTargetId act on this view.
   */
  private PLVideoViewEx mVideoView;
  private RCTEventEmitter mEventEmitter;
  private Handler mProgressUpdateHandler = new Handler(Looper.getMainLooper());
  private Runnable mProgressUpdateRunnable = null;
  private ThemedReactContext reactContext;
  private Boolean autoPlay = false;
  private int aspectRatio;
  /**
   * When true, onHostResume leaves the view stopped; setAutoPlay and onHostPause set it.
   */
  private boolean paused;

  @Override
  @Nullable
  public Map getExportedCustomDirectEventTypeConstants() {
    // Registers each Events constant as a direct event under its custom name, for example PROGRESS
    // as "onProg" with registrationName "onProg".
    MapBuilder.Builder builder = MapBuilder.builder();
    for (Events event : Events.values()) {
      builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
    }
    return builder.build();
  }

  @Override
  protected PLVideoViewEx createViewInstance(ThemedReactContext ctx) {
    reactContext = ctx;
    mEventEmitter = ctx.getJSModule(RCTEventEmitter.class);
    mVideoView = new PLVideoViewEx(ctx);
    mVideoView.setLooping(false);
    mVideoView.getSurfaceView().setWillNotDraw(false);
    mVideoView.getSurfaceView().requestFocus();
    ctx.addLifecycleEventListener(this);
    mProgressUpdateRunnable = new Runnable() {
      @Override
      public void run() {
        if (mVideoView.isPlaying()) {
          WritableMap data = Arguments.createMap();
          // Integer division happens before the value becomes a double, so a position of 2500 ms
          // is reported as 2.0, not 2.5.
          data.putDouble("currentTime", mVideoView.getCurrentPosition()/1000);
          mEventEmitter.receiveEvent(getTargetId(), Events.PROGRESS.toString(), data);
        }
        // The runnable reschedules itself every second and reports only while playing; the loop
        // is removed in onHostDestroy.
        mProgressUpdateHandler.postDelayed(mProgressUpdateRunnable, 1000);
      }
    };
    // Clears everything pending on this handler, including a loop left by an earlier view, so only
    // one progress loop runs after the post below.
    mProgressUpdateHandler.removeCallbacksAndMessages(null);
    mProgressUpdateHandler.post(mProgressUpdateRunnable);

    // These calls write into the AVOptions object that the constructor already passed to the view
    // with setAVOptions.
    mVideoView.getAvOptions().setInteger("live-streaming",1);
    //设置缓冲区间
    mVideoView.getAvOptions().setInteger("cache-buffer-duration",10);
    mVideoView.getAvOptions().setInteger("max-cache-buffer-duration",20);
    //精准seek
    mVideoView.getAvOptions().setInteger("accurate-seek",0);
    //设置优先使用的渲染格式
    mVideoView.getAvOptions().setInteger("prefer-format", 3);
    return mVideoView;
  }

  private boolean isLiveStreaming(String in) {
    return (in.startsWith("rtmp://")) ||
            (in.startsWith("http://") && in.endsWith(".m3u8")) ||
            (in.startsWith("https://") && in.endsWith(".flv"));
  }

  /**
   * toString returns the JavaScript event name, not the constant name; event export and the
   * progress emitter both rely on it.
   */
  public enum Events {
    LOADING("onLoading"),
    PAUSE("onPaused"),
    SHUTDOWN("onStop"),
    READY("onReady"),
    ERROR("onErrorx"),
    PROGRESS("onProg"),
    PLAYING("onPlaying");

    private final String mName;

    Events(final String name) {
      mName = name;
    }

    @Override
    public String toString() {
      return mName;
    }
  }

  @Override
  public void onHostResume() {
    if (mVideoView != null && !paused) {
      mVideoView.start();
    }
  }

  @Override
  public void onHostPause() {
    if (mVideoView != null) {
      // Records whether playback had already stopped before the host paused, so that resume
      // restarts only a stream that was playing.
      paused = !mVideoView.isPlaying();
      mVideoView.pause();
    }
  }

  @Override
  public void onHostDestroy() {
    if (mVideoView != null) {
      mVideoView.stopPlayback();
      // Ends the progress loop so it no longer polls a stopped view.
      mProgressUpdateHandler.removeCallbacks(mProgressUpdateRunnable);
    }
  }
  
  @ReactProp(name = "bufferTime")
  public void setBufferTime(PLVideoViewEx view, int bufferTime) {
  }
  
  @ReactProp(name = "maxBufferTime")
  public void setMaxBufferTime(PLVideoViewEx view, int maxBufferTime) {
  }

  @ReactProp(name = "inputUrl")
  public void setInputUrl(PLVideoView view, @Nullable String inputUrl) {
      view.setVideoPath(inputUrl);
  }

  @ReactProp(name = "scaleMode")
  public void setScaleMode(PLVideoView view, String scale) {
    view.setDisplayAspectRatio(1);
  }

  @ReactProp(name = "renderType")
  public void setRenderType(PLVideoView view, String renderType) {
  }

  @ReactProp(name = "autoplay")
  public void setAutoPlay(final PLVideoViewEx videoView, final Boolean isAutoPlaying) {
    // A null prop counts as false; paused is set to the opposite so that a later host resume
    // follows the autoplay choice.
    autoPlay = isAutoPlaying != null && isAutoPlaying;
    paused = !autoPlay;
    if (autoPlay) {
      videoView.start();
    } else {
      if (videoView.isPlaying()) {
        videoView.pause();
      }
    }
  }

  @Override
  @Nullable
  public Map<String, Integer> getCommandsMap() {
    // Maps JavaScript command names to the ids that receiveCommand switches on.
    return MapBuilder.of(
            "pause", COMMAND_PAUSE_ID,
            "start", COMMAND_START_ID,
            "stop", COMMAND_STOP_ID
    );
  }

  @Override
  public void receiveCommand(PLVideoViewEx root, int commandId, @Nullable ReadableArray args) {
    // An id outside 1 to 3 matches no case and does nothing.
    switch (commandId) {
      case COMMAND_PAUSE_ID:
        root.pause();
        break;
      case COMMAND_START_ID:
        root.start();
        break;
      case COMMAND_STOP_ID:
        root.stopPlayback();
        break;
    }
  }

  public int getTargetId() {
    // Uses the last created view's id, so every progress event targets that view.
    return mVideoView.getId();
  }

  @Override
  public String getName() {
    // Name under which JavaScript requires this native component.
    return "RCTNodePlayer";
  }

}
