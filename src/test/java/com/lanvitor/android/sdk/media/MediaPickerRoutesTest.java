package com.lanvitor.android.sdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.media.core.listener.ImageLoader;
import com.lanvitor.android.sdk.media.core.listener.MediaUploader;
import com.lanvitor.android.sdk.media.server.MediaServer;
import com.lanvitor.android.sdk.media.ui.picker.PickerActivity;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * capturePic/open and captureMedia/open through the Router as the app's JavaScript calls them: the
 * picker screen asks the album or the camera, compresses, uploads to the local media server (the
 * uploader set as App sets it) and the addresses come back through the route's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerRoutesTest {
  /**
   * Replaced in every setUp and stopped after each test, so no test sees another's uploads.
   */
  static MediaServer server;
  Activity caller;
  /**
   * Every map passed to a route's callback, in arrival order; each test expects exactly one per
   * route call.
   */
  final List<Map<String, Object>> results = new ArrayList<>();

  @Before public void setUp() throws Exception {
    // Runs first, as in App; the account's "token-1" is the token the album test expects the
    // server to receive.
    initSdkAsApp();
    server = new MediaServer();
    // The uploader's host is this test's server, so uploaded files can be read back with
    // server.file.
    configureAsApp(server.url() + "/upload");
    caller = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After public void stop() {
    server.stop();
  }

  /** App.onCreate initialises the SDK base; here with a signed-in user. */
  static void initSdkAsApp() {
    Sdk.init(RuntimeEnvironment.getApplication(), BuildType.DEV, () -> new AccountInfo("u1", "token-1", "", ""));
    // FileProvider keeps its folders for the life of the process; Robolectric gives each test new ones.
    try {
      // A cached entry would map provider URIs onto an earlier test's folders, so the static cache
      // is emptied by reflection.
      java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
      cache.setAccessible(true);
      ((Map<?, ?>) cache.get(null)).clear();
    } catch (ReflectiveOperationException e) {
      // Without the field this test cannot isolate FileProvider, so it fails here rather than
      // later with a confusing path error.
      throw new AssertionError(e);
    }
  }

  /** As App.initTakePhoto configures the picker, with the upload host on this machine. */
  static void configureAsApp(final String host) {
    SCPicker.with().imageLoader(new ImageLoader() {
      @Override public void loadImage(Context context, ImageView img, String resource, int placeholder, String token) {
        // The loader only records the requested resource on the view, so no test needs the network
        // to show a picture.
        img.setTag(resource);
      }
    }).mediaUploader(new MediaUploader() {
      @Override public String getHost() {
        return host;
      }
    });
  }

  static File jpeg(String name, int color) throws Exception {
    // A 64x48 solid picture is 4:3 (64*3 = 48*4 = 192), the shape the old camera test checks after
    // its own scaling.
    Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    // A second call with the same name overwrites the earlier file.
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    return file;
  }

  void call(String protocol) {
    Router.parse(protocol).call(caller, new Callback() {
      @Override public void onResult(Map<String, Object> result) {
        results.add(result);
      }
    });
  }

  /** The picker the route opened, and the system screen it asked for. */
  ShadowActivity.IntentForResult openPicker(Activity[] picker) {
    // The route starts PickerActivity from the caller. The picker then asks the album or camera
    // for a result, which each test answers by hand.
    Intent intent = shadowOf(caller).getNextStartedActivity();
    assertEquals(PickerActivity.class.getName(), intent.getComponent().getClassName());
    // The picker goes back through the array because the method's return value is the picker's own
    // request.
    picker[0] = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
    return shadowOf(picker[0]).getNextStartedActivityForResult();
  }

  void awaitResults(int count) throws InterruptedException {
    // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper so results posted
    // from the upload thread get delivered.
    for (int i = 0; i < 500 && results.size() < count; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // This is an exact count, so a second callback that arrived in time also fails the test.
    assertEquals(count, results.size());
  }

  @SuppressWarnings("unchecked")
  @Test public void capturePicFromTheAlbumUploadsAndHandsBackTheUrls() throws Exception {
    call("scc://open/capturePic?pickerType=album&maxPicCount=2");
    Activity[] picker = new Activity[1];
    ShadowActivity.IntentForResult album = openPicker(picker);
    assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
    assertEquals("image/*", album.intent.getType());

    // Three pictures are picked; the route allows two.
    ClipData clip = ClipData.newRawUri("", Uri.fromFile(jpeg("a.jpg", Color.RED)));
    clip.addItem(new ClipData.Item(Uri.fromFile(jpeg("b.jpg", Color.GREEN))));
    clip.addItem(new ClipData.Item(Uri.fromFile(jpeg("c.jpg", Color.BLUE))));
    Intent picked = new Intent();
    picked.setClipData(clip);
    // Several picks come back as ClipData, and the picker must cap them at maxPicCount.
    shadowOf(picker[0]).receiveResult(album.intent, Activity.RESULT_OK, picked);
    awaitResults(1);

    List<String> urls = (List<String>) results.get(0).get("urls");
    assertEquals(2, urls.size());
    for (String url : urls) {
      // A null here means the address is not one the server stored.
      byte[] stored = server.file(url);
      assertNotNull(url, stored);
      // 0xFF 0xD8 starts every JPEG, so the stored upload is still a JPEG after compression.
      assertEquals((byte) 0xFF, stored[0]);
      assertEquals((byte) 0xD8, stored[1]);
    }
    // The upload carries the signed-in account's token from initSdkAsApp.
    assertEquals("token-1", server.lastUploadToken());
    assertTrue(picker[0].isFinishing());
  }

  @SuppressWarnings("unchecked")
  @Test public void capturePicFromTheCameraWithoutUploadGivesTheCompressedFile() throws Exception {
    call("scc://open/capturePic?pickerType=camera&enableUpload=false");
    Activity[] picker = new Activity[1];
    ShadowActivity.IntentForResult camera = openPicker(picker);
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The camera app writes the picture where it was asked to (the provider's "pictures" folder).
    File shots = caller.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
    assertEquals("pictures", output.getPathSegments().get(0));
    // This does the camera app's part. It writes the shot under the file name the picker chose,
    // before the result is delivered.
    java.nio.file.Files.copy(jpeg("shot.jpg", Color.YELLOW).toPath(), new File(shots, output.getLastPathSegment()).toPath());
    // A camera result carries no data intent, so the picture can only be found through the output
    // URI.
    shadowOf(picker[0]).receiveResult(camera.intent, Activity.RESULT_OK, null);
    awaitResults(1);

    List<String> urls = (List<String>) results.get(0).get("urls");
    assertEquals(1, urls.size());
    assertTrue(urls.get(0).startsWith("file://"));
    assertTrue(new File(urls.get(0).substring(7)).length() > 0);
    // The uncompressed shot is removed; nothing went to the server.
    assertEquals(0, shots.listFiles().length);
    // With enableUpload=false the server must get nothing at all.
    assertEquals(0, server.fileCount());
  }

  @Test public void aCancelledPickSendsNothing() throws Exception {
    call("scc://open/capturePic?pickerType=album");
    Activity[] picker = new Activity[1];
    ShadowActivity.IntentForResult album = openPicker(picker);
    shadowOf(picker[0]).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
    shadowOf(Looper.getMainLooper()).idle();
    // Cancelling must neither call back nor leave the picker open.
    assertTrue(results.isEmpty());
    assertTrue(picker[0].isFinishing());
  }

  @SuppressWarnings("unchecked")
  @Test public void aFailedUploadStillAnswersTheRoute() throws Exception {
    // Nothing listens at the upload host.
    configureAsApp("http://127.0.0.1:1/upload");
    call("scc://open/capturePic?pickerType=album");
    Activity[] picker = new Activity[1];
    ShadowActivity.IntentForResult album = openPicker(picker);
    Intent picked = new Intent();
    // A single pick arrives as the intent's data, not as ClipData.
    picked.setData(Uri.fromFile(jpeg("d.jpg", Color.RED)));
    shadowOf(picker[0]).receiveResult(album.intent, Activity.RESULT_OK, picked);
    awaitResults(1);
    // The route still answers once, with an empty list rather than silence.
    assertTrue(((List<String>) results.get(0).get("urls")).isEmpty());
  }

  @SuppressWarnings("unchecked")
  @Test public void captureMediaPicksPicturesAndVideosAndDescribesThem() throws Exception {
    call("scc://open/captureMedia?pickerType=album&maxPicCount=3&maxVideoCount=1&supportVideo=1");
    Activity[] picker = new Activity[1];
    ShadowActivity.IntentForResult album = openPicker(picker);
    assertEquals("*/*", album.intent.getType());

    // The mp4 comes from the gallery's provider; the retriever reports its duration and first frame.
    File video = new File(caller.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "clip.mp4");
    // Only a few header bytes are needed. The retriever shadow supplies duration and frame, so the
    // file is never played.
    java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
    // A content URI under the package's .media.fileprovider authority, so the picker meets a
    // provider URI rather than a file one.
    Uri videoUri = androidx.core.content.FileProvider.getUriForFile(caller, caller.getPackageName() + ".media.fileprovider", video);
    // The shadow's metadata is keyed by data source, so the picker must open this same URI to get
    // "4200".
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(caller, videoUri), MediaMetadataRetriever.METADATA_KEY_DURATION, "4200");
    ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(caller, videoUri), 0, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
    ClipData clip = ClipData.newRawUri("", Uri.fromFile(jpeg("p.jpg", Color.RED)));
    clip.addItem(new ClipData.Item(videoUri));
    Intent picked = new Intent();
    picked.setClipData(clip);
    shadowOf(picker[0]).receiveResult(album.intent, Activity.RESULT_OK, picked);
    awaitResults(1);

    List<Map<String, String>> medias = (List<Map<String, String>>) results.get(0).get("medias");
    assertEquals(2, medias.size());
    // Results keep the picked order: the picture first, then the video.
    assertEquals("image", medias.get(0).get("mediaType"));
    assertNotNull(server.file(medias.get(0).get("mediaUrl")));
    assertFalse(medias.get(0).get("localPath").isEmpty());
    assertEquals("video", medias.get(1).get("mediaType"));
    assertEquals("4200", medias.get(1).get("duration"));
    // The cover is the retriever's 32x18 frame saved to a file, hence width 32.
    assertEquals(32, BitmapFactory.decodeFile(medias.get(1).get("cover")).getWidth());
  }
}
