/*
 * Checks the engine tasks through their API classes. Each test builds a slideshow or sticker task,
 * starts it, reads the ffmpeg command from the task's inner SCCmdTask by reflection, and for some
 * tasks waits for the run to end. The callbacks write into shared fields: a progress list, the
 * finished path and an error code. awaitEnd polls those fields while idling the main looper, where
 * the callbacks are delivered. The asserted commands show how clips, transitions, rotation,
 * mirroring, cropping and sticker sizes turn into inputs and filter chains.
 */
package com.lanvitor.android.sdk.scmedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;

import com.lanvitor.android.sdk.scmedia.api.editor.videochartlet.SCMediaVideoChartletTask;
import com.lanvitor.android.sdk.scmedia.api.editor.videosynthesis.SCMediaVideoSynthesis;
import com.lanvitor.android.sdk.scmedia.api.editor.videosynthesis.SCMediaVideoSynthesisTask;
import com.lanvitor.android.sdk.scmedia.core.SCMediaType;
import com.lanvitor.android.sdk.scmedia.core.jni.SCCmdTask;
import com.lanvitor.android.sdk.scmedia.editor.videochartlet.SCVideoChartletCallback;
import com.lanvitor.android.sdk.scmedia.editor.videosynthesis.SCVideoSynthesisCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine tasks through their API classes: the ffmpeg command each builds from its clips and
 * effects, run on the engine stand-in, with progress and the result on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaEngineTasksTest {
  /**
   * JUnit builds a new test instance for each test, so these callback holders start empty every
   * time.
   */
  final List<Integer> progress = new ArrayList<>();
  /**
   * One-element arrays, so the callbacks in the anonymous classes can store results.
   */
  final String[] done = {null};
  final int[] error = {0};

  static File dir() {
    // All files go under cache/engine; mkdirs is a no-op when it already exists.
    File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "engine");
    dir.mkdirs();
    return dir;
  }

  static File picture(String name, int width, int height) throws Exception {
    // A solid blue PNG of the given size, used as a frame, background or sticker.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.BLUE);
    File file = new File(dir(), name);
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  static String command(Object apiTask) throws Exception {
    // Reads the private field innerTask from whichever API class is passed, so both task kinds
    // share this helper.
    Field inner = apiTask.getClass().getDeclaredField("innerTask");
    inner.setAccessible(true);
    return ((SCCmdTask) inner.get(apiTask)).getCommand();
  }

  void awaitEnd() throws InterruptedException {
    // At most 500 rounds of 10 ms, about five seconds, ending early once done or error is set. It
    // returns without failing, so the asserts after it report a timeout.
    for (int i = 0; i < 500 && done[0] == null && error[0] == 0; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test public void slideshowCommandJoinsPicturesTransitionsBackgroundAndMusic() throws Exception {
    String a = picture("a.png", 64, 36).getPath();
    String b = picture("b.png", 64, 36).getPath();
    String bg = picture("bg.png", 640, 360).getPath();
    String out = new File(dir(), "show.mp4").getPath();
    SCMediaVideoSynthesisTask task = new SCMediaVideoSynthesis().newTask()
        .setSavePath(out).setBgPicture(bg).setBgMusic("/sdcard/m.mp3").setVideoWidth(640).setVideoHeight(360)
        .frame(new SCMediaVideoSynthesis.Frame().setPicture(a).setPictureInVideoArea(new Rect(0, 0, 320, 180)).setDuration(2))
        .animation(new SCMediaVideoSynthesis.Animation().setAnimationType(SCMediaType.VideoSynthesisAnimationType.FADE))
        .frame(new SCMediaVideoSynthesis.Frame().setPicture(b).setPictureInVideoArea(new Rect(10, 20, 330, 200)).setDuration(2))
        .setCallback(new SCVideoSynthesisCallback() {
          @Override public void onProgress(int p) { progress.add(p); }
          @Override public void onCompletion(String path) { done[0] = path; }
          @Override public void onError(int code) { error[0] = code; }
        })
        .start();
    String command = command(task);
    // Inputs in order: 0 is a for 2.0 s, 1 and 2 are half-second pieces of a and b for the fade, 3
    // is b for 2.0 s, 4 the background, 5 the music.
    assertTrue(command, command.startsWith("ffmpeg -loop 1 -t 2.0 -i " + a + " -loop 1 -t 0.5 -i " + a + " -loop 1 -t 0.5 -i " + b
        + " -loop 1 -t 2.0 -i " + b + " -i " + bg + " -i /sdcard/m.mp3 -filter_complex "));
    // Each frame is scaled to its area's size, 320x180, and laid over the background at the area's
    // left and top.
    assertTrue(command, command.contains("[0:v]scale=w=320:h=180[0_s];[4:v][0_s]overlay=0:0[0_final];"));
    // The second area (10,20)-(330,200) is also 320x180, placed at 10:20.
    assertTrue(command, command.contains("[3:v]scale=w=320:h=180[3_s];[4:v][3_s]overlay=10:20[1_final];"));
    // Three pieces are joined: frame 0, the transition 0_1 and frame 1. The audio is taken from
    // input 5, the music.
    assertTrue(command, command.contains("[0_final][0_1][1_final]concat=n=3:v=1:a=0,format=yuv420p[result] -map [result] -map 5:a"));
    // The length is 2.0 + 0.5 + 2.0 = 4.5 s, so the fade counts half a second and not the 1.0 s of
    // its two inputs.
    assertTrue(command, command.endsWith(" -s 640x360 -vcodec libx264 -c:a libfdk_aac -t 4.5 -shortest -movflags faststart -y " + out));

    awaitEnd();
    assertEquals(out, done[0]);
    assertTrue(new File(out).exists());
    assertFalse(progress.isEmpty());
  }

  @Test public void stickerOverAVideoIsScaledPaddedAndOverlaid() throws Exception {
    // A 1280x720 clip, the 16:9 video the comment below speaks of.
    File video = Mp4.write(new File(dir(), "clip.mp4"), 1280, 720, 0, 4, 100, "avc1", 1000);
    File sticker = picture("sticker.png", 720, 1280);
    String out = new File(dir(), "stickered.mp4").getPath();
    SCMediaVideoChartletTask task = new SCMediaVideoChartletTask().mediaType(1).inputVideoPath(video.getPath())
        .chartletPath(sticker.getPath()).outputVideoPath(out).videoDuration(2).isMirror(true);
    task.setCallback(new SCVideoChartletCallback() {
      @Override public void onProgress(int p) { progress.add(p); }
      @Override public void onCompletion(String path) { done[0] = path; }
      @Override public void onError(int code) { error[0] = code; }
    });
    task.start();
    String command = command(task);
    // A portrait sticker: the 16:9 video is scaled to its width (720x406) and padded to its size.
    assertTrue(command, command.startsWith("ffmpeg -i " + video.getPath() + " -i " + sticker.getPath()
        + " -filter_complex [0:v]hflip,scale=720:406,pad=720:1280:0:"));
    // The sticker is laid at the top-left corner of the padded frame.
    assertTrue(command, command.contains("[source][1:v]overlay=x=0:y=0[result] -map [result]"));
    awaitEnd();
    assertEquals(out, done[0]);
    // The output file holds exactly the bytes of the input video.
    assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(out).toPath()));
  }

  @Test public void aPictureTakenUpsideDownIsTurnedHalfWayRoundWithOrWithoutASticker() throws Exception {
    File photo = picture("upside.png", 64, 36);
    ExifInterface exif = new ExifInterface(photo.getPath());
    // EXIF orientation 180 marks the picture as upside down.
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
    exif.saveAttributes();
    String sticker = picture("wide.png", 128, 72).getPath();
    // mediaType(0) is used for the picture; only the commands are checked, and no run is awaited.
    SCMediaVideoChartletTask plain = new SCMediaVideoChartletTask().mediaType(0).inputVideoPath(photo.getPath())
        .outputVideoPath(new File(dir(), "upright.png").getPath()).start();
    SCMediaVideoChartletTask stickered = new SCMediaVideoChartletTask().mediaType(0).inputVideoPath(photo.getPath())
        .chartletPath(sticker).outputVideoPath(new File(dir(), "upright-stickered.png").getPath()).start();
    // Two transpose=2 filters, each a 90-degree counter-clockwise turn, make 180 degrees.
    assertTrue(command(plain), command(plain).contains(" -filter_complex [0:v]transpose=2,transpose=2[result] -map [result]"));
    // With a sticker, the turned picture is then scaled to the sticker's 128x72.
    assertTrue(command(stickered), command(stickered).contains(" -filter_complex [0:v]transpose=2,transpose=2,scale=128:72,"));
  }

  @Test public void aSquareCropFitsAWideVideoToItsHeightAndTheOutputTakesTheCropShape() throws Exception {
    String wide = Mp4.write(new File(dir(), "wide.mp4"), 1280, 720, 0, 4, 100, "avc1", 1000).getPath();
    String tall = Mp4.write(new File(dir(), "tall.mp4"), 720, 1280, 0, 4, 100, "avc1", 1000).getPath();
    String plain = command(squareCrop(wide, "a").start());
    String stickered = command(squareCrop(wide, "b").chartletPath(picture("square.png", 200, 200).getPath()).start());
    // 1:1 on a 1280x720 video keeps 720x720 at x = (1280 - 720) / 2 = 280. The output size is
    // 800x800.
    assertTrue(plain, plain.contains("[0:v]crop=720:720:280:0,scale=720:720[result]") && plain.contains(" -s 800x800 "));
    // With a 200x200 sticker, the crop is scaled to the sticker's size instead.
    assertTrue(stickered, stickered.contains("[0:v]crop=720:720:280:0,scale=200:200,"));
    // A portrait source also gives an 800x800 output.
    assertTrue(command(squareCrop(tall, "c").start()).contains(" -s 800x800 "));
  }

  static SCMediaVideoChartletTask squareCrop(String video, String out) {
    // A 1:1 crop ratio on a video task, writing to the given name plus .mp4.
    return new SCMediaVideoChartletTask().mediaType(1).inputVideoPath(video).cropWidth(1).cropHeight(1)
        .outputVideoPath(new File(dir(), out + ".mp4").getPath());
  }

  @Test public void aTaskWithAMissingInputReportsTheEngineError() throws Exception {
    String out = new File(dir(), "none.mp4").getPath();
    // The only frame names a file that does not exist, so the run has no input to read.
    new SCMediaVideoSynthesis().newTask().setSavePath(out).setVideoWidth(640).setVideoHeight(360)
        .frame(new SCMediaVideoSynthesis.Frame().setPicture("/no/such.png").setPictureInVideoArea(new Rect(0, 0, 64, 36)).setDuration(1))
        .setCallback(new SCVideoSynthesisCallback() {
          @Override public void onProgress(int p) { }
          @Override public void onCompletion(String path) { done[0] = path; }
          @Override public void onError(int code) { error[0] = code; }
        }).start();
    awaitEnd();
    // The engine's failure reaches onError with a non-zero code, and no output file is left.
    assertTrue(error[0] != 0);
    assertFalse(new File(out).exists());
  }
}
