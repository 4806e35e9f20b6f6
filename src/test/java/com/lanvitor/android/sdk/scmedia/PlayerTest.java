package com.lanvitor.android.sdk.scmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.WindowManager;

import com.lanvitor.android.sdk.scmedia.api.R;
import com.lanvitor.android.sdk.scmedia.api.player.SCMediaPlayer;
import com.lanvitor.android.sdk.scmedia.api.player.listener.SCMediaExtendStatusCallback;
import com.lanvitor.android.sdk.scmedia.api.player.standard.SCMediaStandardVideoActivity;
import com.lanvitor.android.sdk.scmedia.api.player.standard.SCMediaStandardVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The player wrapper on the system player (Robolectric's media player stands in for the device):
 * its states as reported, and the standard video screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
  final List<String> events = new ArrayList<>();

  SCMediaExtendStatusCallback recorder() {
    return new SCMediaExtendStatusCallback() {
      @Override public void onBegan(SCMediaPlayer p) { events.add("began"); }
      @Override public void onCompletion(SCMediaPlayer p) { events.add("completion"); }
      @Override public boolean onError(SCMediaPlayer p, int what, int extra) { events.add("error " + what); return true; }
      @Override public void onStart(SCMediaPlayer p) { events.add("start"); }
      @Override public void onPause(SCMediaPlayer p) { events.add("pause"); }
      @Override public void onPrepare(SCMediaPlayer p) { events.add("prepare"); }
      @Override public void onPrepared(SCMediaPlayer p) { events.add("prepared"); }
      @Override public void onSeek(SCMediaPlayer p) { events.add("seek"); }
      @Override public void onSeekComplete(SCMediaPlayer p) { events.add("seekComplete"); }
    };
  }

  @Test public void playPauseSeekAndCompletionAreReportedInOrder() {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/DCIM/car.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 100));
    SCMediaPlayer player = new SCMediaPlayer();
    player.setStatusCallback(recorder());
    player.setDataSource("/sdcard/DCIM/car.mp4");
    assertFalse(player.isInPlaybackState());
    player.start();
    player.prepareAsync();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertTrue(player.isPlaying());
    assertEquals(3000, player.getDuration());

    player.pause();
    assertFalse(player.isPlaying());
    // Resuming reports start (once on the call, once as it plays); starting while playing, nothing.
    player.start();
    player.start();
    player.seekTo(1000);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    assertEquals(java.util.Arrays.asList("start", "prepare", "prepared", "began", "pause", "start", "start", "seek", "seekComplete", "completion"), events);
    assertTrue(player.isInPlaybackState());

    // After completion, start plays from the beginning again.
    player.start();
    assertTrue(player.isPlaying());
    player.stop();
    assertFalse(player.isInPlaybackState());
    player.release();
  }

  @Test public void aSourceThatCannotBeOpenedIsAnError() {
    ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/missing.mp4"), new IOException("no such file"));
    SCMediaPlayer player = new SCMediaPlayer();
    player.setStatusCallback(recorder());
    player.setDataSource("/sdcard/missing.mp4");
    player.prepareAsync();
    assertEquals(java.util.Arrays.asList("prepare", "error 1"), events);
  }

  @Test public void standardScreenPlaysTheVideoAndGoesFullScreen() {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/DCIM/tour.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 50));
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    SCMediaStandardVideoActivity.play(caller, "/sdcard/DCIM/tour.mp4");
    Intent intent = shadowOf(caller).getNextStartedActivity();
    SCMediaStandardVideoActivity screen = Robolectric.buildActivity(SCMediaStandardVideoActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

    SCMediaStandardVideoView video = screen.findViewById(R.id.video_view);
    assertTrue(video.isPlaying());
    assertEquals(5000, video.getDuration());
    assertTrue(screen.findViewById(R.id.scmedia_play).isSelected());

    // The play button pauses; the full screen button turns the screen.
    screen.findViewById(R.id.scmedia_play).performClick();
    assertFalse(video.isPlaying());
    assertFalse(screen.findViewById(R.id.scmedia_play).isSelected());
    screen.findViewById(R.id.scmedia_fullscreen).performClick();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());

    screen.findViewById(R.id.back_iv).performClick();
    assertTrue(screen.isFinishing());
  }

  @Test public void leavingFullScreenShowsTheStatusBarAgain() {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/DCIM/tour.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 50));
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    SCMediaStandardVideoActivity.play(caller, "/sdcard/DCIM/tour.mp4");
    SCMediaStandardVideoActivity screen = Robolectric.buildActivity(SCMediaStandardVideoActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    screen.findViewById(R.id.scmedia_fullscreen).performClick();
    assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    screen.findViewById(R.id.scmedia_fullscreen).performClick();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
    assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }
}
