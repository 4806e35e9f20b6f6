package com.lanvitor.android.sdk.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.splash.interfaces.SplashHostInterface;
import com.lanvitor.android.sdk.splash.interfaces.SplashManager;
import com.lanvitor.android.sdk.splash.ui.SplashScreenActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the SDK against a local splash server, with Fresco, OkHttp and FileDownloader working
 * inside Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashSDKTest {
  private final List<String> events = new ArrayList<>();

  /**
   * The server holds one splash that may be shown twice, with a 3 second countdown. The first
   * showing runs out, the second is skipped, and the third is not started but still reports
   * finish.
   */
  @Test public void showsTheServersSplashAndMovesOnAfterTheCountdownOrASkip() throws Exception {
    SplashServer server = new SplashServer();
    Application app = RuntimeEnvironment.getApplication();
    Sdk.init(app, BuildType.DEV, () -> AccountInfo.NOT_LOGIN);
    // Fresco without its native code and bitmap reuse, which the JVM does not have: pictures decode plainly
    app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
    // Pictures decode through BitmapFactory into a plain static bitmap, with no pooled memory.
    ImagePipelineConfig.Builder fresco = ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
        .setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
            BitmapFactory.decodeStream(image.getInputStream()), SimpleBitmapReleaser.getInstance(), quality, 0));
    fresco.experiment().setNativeCodeDisabled(true);
    Fresco.initialize(app, fresco.build());
    // FileDownloader downloads in its own service, which Robolectric does not start: it is bound here
    FileDownloadService.SeparateProcessService downloads =
        Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
    // Binding to the download service returns this instance's binder, so downloads run in the test
    // process.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloads.onBind(new Intent()));

    // A 2x2 blue PNG is uploaded to the server and used as the splash picture.
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    Bitmap.createBitmap(new int[]{Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE}, 2, 2, Bitmap.Config.ARGB_8888)
        .compress(Bitmap.CompressFormat.PNG, 100, png);
    OkHttpClient http = new OkHttpClient();
    http.newCall(new Request.Builder().url(server.url() + "/media/spring.png")
        .put(RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build()).execute().close();
    // The splash is valid from one minute ago to one hour ahead, so it is current when queried.
    // Times are sent as millisecond strings, and times = 2 caps how often it is shown.
    long now = System.currentTimeMillis();
    http.newCall(new Request.Builder().url(server.url() + "/api/splashes").post(RequestBody.create(
        MediaType.parse("application/json"), "{\"id\":\"s1\",\"appCode\":\"auction\",\"title\":\"春季\",\"splashUrl\":\""
            + server.url() + "/media/spring.png\",\"splashStart\":\"" + (now - 60000) + "\",\"splashEnd\":\""
            + (now + 3600000) + "\",\"times\":\"2\",\"countdown\":3,\"jumplink\":\"https://h5.example/spring\",\"sort\":1}"))
        .build()).execute().close();

    // The manager records finish and jump as events, so the order of callbacks can be asserted.
    SplashSDK.init(app, new SplashConfig().setSplashManager(new SplashManager() {
      @Override public void onSplashScreenFinish(Context context) { events.add("finish"); }
      @Override public void onSplashScreenJump(Context context, String jumpLink) { events.add("jump " + jumpLink); }
    }).setSplashHostInterface(new SplashHostInterface() {
      @Override public String getPiebridgeHost() { return server.url(); }
      @Override public String getAppName() { return "auction"; }
    }).setWaitRequestTime(20000), "auction", "auction-android");
    SplashSDK.querySplashData(new SplashSDK.SplashDataReadyCallBack() {
      @Override public void readySuccess() { events.add("ready"); }
      @Override public void readyFail() { events.add("fail"); }
    });
    // Waits until either readySuccess or readyFail has been recorded.
    waitFor(() -> events.isEmpty() ? null : true);
    assertEquals(List.of("ready"), events);

    Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
    SplashSDK.startSplashScreen(launcher);
    // Robolectric only records started activities; the splash activity is built from this intent
    // by hand below.
    Intent shown = waitFor(() -> shadowOf(app).getNextStartedActivity());
    assertEquals(SplashScreenActivity.class.getName(), shown.getComponent().getClassName());
    // The countdown from the server reaches the activity as an intent extra.
    assertEquals(3, shown.getIntExtra(SplashSDK.INTENT_DATA_COUNTDOWN, 0));
    SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, shown).setup().get();
    View skip = splash.findViewById(R.id.ll_skip_splash);
    // on a device the window's first traversal tells the picture it is visible; Robolectric's does not
    splash.findViewById(R.id.sdv_splash_photo).onVisibilityAggregated(true);
    waitFor(() -> skip.getVisibility() == View.VISIBLE ? true : null); // the picture is on screen
    String left = ((TextView) splash.findViewById(R.id.tv_skip_splash)).getText().toString();
    // Real time passes while waiting, so any of 1 to 3 seconds left is accepted.
    assertTrue(left, List.of("1", "2", "3").contains(left)); // seconds left of the 3 the server gave
    assertEquals(List.of("ready"), events);
    // Five seconds of looper time covers the 3 second countdown.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the countdown runs out
    assertEquals(List.of("ready", "finish"), events);
    assertTrue(splash.isFinishing());

    SplashSDK.startSplashScreen(launcher); // shown again: this time skipped
    splash = Robolectric.buildActivity(SplashScreenActivity.class, waitFor(() -> shadowOf(app).getNextStartedActivity())).setup().get();
    splash.findViewById(R.id.sdv_splash_photo).onVisibilityAggregated(true);
    View skipAgain = splash.findViewById(R.id.ll_skip_splash);
    waitFor(() -> skipAgain.getVisibility() == View.VISIBLE ? true : null);
    // Skipping reports finish before the click returns.
    skipAgain.performClick();
    assertEquals(List.of("ready", "finish", "finish"), events);

    SplashSDK.startSplashScreen(launcher); // shown twice, as many times as the server allows: not again
    // With the limit reached, finish is reported without an activity being started; this waits for
    // that fourth event.
    waitFor(() -> events.size() == 4 ? true : null);
    assertEquals("finish", events.get(3));
    assertEquals(null, shadowOf(app).getNextStartedActivity());
    server.stop();
  }

  /**
   * Polls up to 200 times, each time advancing the main looper 20 ms and sleeping 20 ms of real
   * time so background threads progress. Returns the first non-null value or fails after about 4
   * seconds.
   */
  private static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // FileDownloader hands results on after a delay
      T value = condition.get();
      if (value != null) return value;
      Thread.sleep(20);
    }
    throw new AssertionError("timed out");
  }
}
