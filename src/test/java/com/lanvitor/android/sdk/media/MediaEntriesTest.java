package com.lanvitor.android.sdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.router.core.BaseModule;
import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.MethodInfo;
import com.lanvitor.android.router.core.RouteModules;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.media.router.AudioRecord;
import com.lanvitor.android.sdk.media.router.MediaUpload;
import com.lanvitor.android.sdk.media.router.SelectMedia;
import com.lanvitor.android.sdk.media.router.UploadImageRouter;
import com.lanvitor.android.sdk.media.server.MediaServer;
import com.lanvitor.android.sdk.media.ui.AudioRecordActivity;
import com.lanvitor.android.sdk.media.ui.picker.PickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The router-style entries that have no generated module in the tree, each called as a generated
 * module would call it (a module registered here under the route's name, with __RouterId__).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaEntriesTest {
  MediaServer server;
  Activity caller;
  final List<Map<String, Object>> results = new ArrayList<>();

  /**
   * Lets each test pass a lambda as the routed "open" method. The Context and request code are
   * taken from the call's parameters.
   */
  interface Entry {
    void open(Context context, int requestCode);
  }

  @Before public void setUp() throws Exception {
    MediaPickerRoutesTest.initSdkAsApp();
    // A fresh upload server per test. The SDK's upload address points at it, and the server is
    // stopped after each test.
    server = new MediaServer();
    MediaPickerRoutesTest.configureAsApp(server.url() + "/upload");
    caller = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After public void stop() {
    server.stop();
    // Removes the tone source so it cannot feed later tests.
    ShadowAudioRecord.clearSource();
  }

  /** Opens the entry through the Router under module "media_test", method "open". */
  void route(final Entry entry) {
    BaseModule module = RouteModules.newEmptyModule("media_test");
    module.addMethod(new MethodInfo(module, Entry.class, false, void.class, "open",
        new MethodInfo.ParamInfo("__RouterId__", int.class, false)) {
      @Override public Object invoke(Map<String, Object> params) {
        entry.open((Context) params.get(null), (Integer) params.get("__RouterId__"));
        return void.class;
      }
    });
    // Every result the routed call sends back is appended to results, in order.
    Router.parse("scc://open/media_test").call(caller, new Callback() {
      @Override public void onResult(Map<String, Object> result) {
        results.add(result);
      }
    });
  }

  void await(int count) throws InterruptedException {
    // Waits at most 800 × 10 ms = 8 s, idling the main looper so results posted there are
    // delivered. Fewer or more results than count both fail.
    for (int i = 0; i < 800 && results.size() < count; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(count, results.size());
  }

  @SuppressWarnings("unchecked")
  @Test public void selectMediaFromTheAlbumGivesLocalFilesWithSizes() throws Exception {
    route((context, id) -> SelectMedia.selectMedia(context, id, 1, 0, null, null, null, "album", null, null, null,
        null, null, null, null, null, null, null, null, null, null));
    Intent intent = shadowOf(caller).getNextStartedActivity();
    PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
    // The picker opens the image album itself as soon as it is created.
    ShadowActivity.IntentForResult album = shadowOf(picker).getNextStartedActivityForResult();
    assertEquals("image/*", album.intent.getType());
    // Two pictures are picked while only one is allowed, so one comes back.
    ClipData clip = ClipData.newRawUri("", Uri.fromFile(MediaPickerRoutesTest.jpeg("s1.jpg", Color.RED)));
    clip.addItem(new ClipData.Item(Uri.fromFile(MediaPickerRoutesTest.jpeg("s2.jpg", Color.BLUE))));
    Intent picked = new Intent();
    picked.setClipData(clip);
    shadowOf(picker).receiveResult(album.intent, Activity.RESULT_OK, picked);
    await(1);

    // One picture allowed, compressed, not uploaded.
    assertEquals(1, results.get(0).get("count"));
    Map<String, Object> media = ((List<Map<String, Object>>) results.get(0).get("medias")).get(0);
    assertEquals("image", media.get("mediaType"));
    assertEquals(64, media.get("width"));
    assertEquals(48, media.get("height"));
    // The CMP_ prefix marks the compressed copy, not the picked file.
    assertTrue(new File((String) media.get("path")).getName().startsWith("CMP_"));
    assertEquals(0, server.fileCount());
  }

  @Test public void selectMediaWithATakePicProtocolHandsOnTheCustomRoute() {
    BaseModule custom = RouteModules.newEmptyModule("customCamera");
    custom.addMethod(new MethodInfo(custom, Entry.class, false, void.class, "open",
        new MethodInfo.ParamInfo("__RouterId__", int.class, false)) {
      @Override public Object invoke(Map<String, Object> params) {
        // Answers at once, so the custom route's map comes back under takePicCustom.
        Router.invokeCallback((Integer) params.get("__RouterId__"), java.util.Collections.singletonMap("path", "/custom.jpg"));
        return void.class;
      }
    });
    route((context, id) -> SelectMedia.selectMedia(context, id, 1, 0, 0, 0, null, null, 0, 0, 1, 0L, 0L, null, 0,
        null, null, null, true, "scc://open/customCamera", null));
    // No source: the chooser dialog; "take photo" goes to the custom route.
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.baselib_take_photo).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(java.util.Collections.singletonMap("path", "/custom.jpg"), results.get(0).get("takePicCustom"));
    assertTrue(!dialog.isShowing());
  }

  @Test public void mediaUploadReportsEachFileByIndex() throws Exception {
    File picture = MediaPickerRoutesTest.jpeg("u1.jpg", Color.GREEN);
    String json = "[{\"mediaType\":\"image\",\"path\":\"" + picture.getAbsolutePath() + "\"},"
        + "{\"mediaType\":\"video\",\"path\":\"/no/such/file.mp4\"}]";
    route((context, id) -> MediaUpload.uploadMedia(id, json));
    // Waits, for at most 8 s, until both an onSuccess and an onFailed have arrived. If they never
    // arrive, the find() calls below fail.
    for (int i = 0; i < 800 && !lastOf("onSuccess"); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    Map<String, Object> success = find("onSuccess");
    // The existing picture uploads as index 0. The missing video fails as index 1 with percent -1.
    assertEquals(0, success.get("index"));
    assertNotNull(server.file((String) success.get("mediaUrl")));
    assertEquals(1, find("onFailed").get("index"));
    assertEquals(-1, find("onFailed").get("percent"));
    assertTrue(find("onProgress") != null);
  }

  @Test public void uploadImageReturnsTheAddressOrNothing() throws Exception {
    File picture = MediaPickerRoutesTest.jpeg("u2.jpg", Color.CYAN);
    // Returns the uploaded file's address synchronously, or an empty string when the file is
    // missing.
    String url = UploadImageRouter.open(picture.getAbsolutePath());
    assertTrue(url, url.startsWith(server.url() + "/files/"));
    assertEquals(picture.length(), server.file(url).length);
    assertEquals("", UploadImageRouter.open(new File(picture.getParent(), "missing.jpg").getAbsolutePath()));
  }

  @Test public void audioRecordUploadsTheRecordingAndItsText() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
    // The microphone hears 0.4 s of a tone, then silence, in real time.
    final int[] position = {0};
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        // At 8000 samples per second, size samples take size / 8 ms. The 3200 tone samples are
        // 3200 / 8000 = 0.4 s.
        SystemClock.sleep(size / 8);
        for (int i = 0; i < size; i++, position[0]++) {
          // A sine of amplitude 9000 stepping 0.3 radians per sample, then zeros.
          data[offset + i] = position[0] < 3200 ? (short) (Math.sin(position[0] * 0.3) * 9000) : 0;
        }
        return size;
      }
    });
    route((context, id) -> AudioRecord.audioRecord(context, id, "说说车况", "正在录音", "按住说话", "松开结束", null,
        true, server.url(), true));
    Intent intent = shadowOf(caller).getNextStartedActivity();
    AudioRecordActivity screen = Robolectric.buildActivity(AudioRecordActivity.class, intent).setup().get();
    assertEquals("说说车况", ((TextView) screen.findViewById(R.id.audio_record_title)).getText().toString());

    View button = screen.findViewById(R.id.audio_record);
    // A long press starts recording. The 900 ms sleep covers the 0.4 s tone and some silence
    // before ACTION_UP ends it.
    button.performLongClick();
    Thread.sleep(900);
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    await(1);

    Map<String, Object> result = results.get(0);
    assertEquals(true, result.get("success"));
    byte[] wav = server.file((String) result.get("path"));
    // A WAV file starts with RIFF.
    assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
    // The recording's text is expected to start with "1 voiced".
    assertTrue((String) result.get("audioText"), ((String) result.get("audioText")).startsWith("1 voiced"));
    assertTrue(screen.isFinishing());
  }

  /**
   * True once both the option and an onFailed result have arrived.
   */
  private boolean lastOf(String option) {
    return find(option) != null && find("onFailed") != null;
  }

  /**
   * Returns the first result with that option, or null when there is none.
   */
  private Map<String, Object> find(String option) {
    for (Map<String, Object> result : results) {
      if (option.equals(result.get("option"))) {
        return result;
      }
    }
    return null;
  }
}
