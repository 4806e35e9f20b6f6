package com.lanvitor.android.sdk.scmedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.lanvitor.android.himekaidou.Himekaidou;
import com.lanvitor.android.himekaidou.HimekaidouConfig;
import com.lanvitor.android.himekaidou.server.OssStorageServer;
import com.lanvitor.android.router.core.BaseModule;
import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.MethodInfo;
import com.lanvitor.android.router.core.RouteModules;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.scmedia.api.uploader.SCMediaUploaderRouter;
import com.lanvitor.android.sdk.scmedia.uploader.SCUploadStatusInfo;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * SCMediaUploaderRouter's entries, each called as a generated route module would: a video is
 * compressed on the engine stand-in and uploaded through Himekaidou to the local OSS replacement;
 * pause, cancel and the state by key.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploaderTest {
  OssStorageServer oss;
  Activity caller;
  final List<Map<String, Object>> results = new ArrayList<>();

  /**
   * The shape of the one method each test routes; the router supplies the calling context and the
   * request id.
   */
  interface Entry {
    void open(Context context, int requestCode);
  }

  @Before public void setUp() throws Exception {
    Sdk.init(RuntimeEnvironment.getApplication(), BuildType.DEV, () -> AccountInfo.NOT_LOGIN);
    oss = new OssStorageServer();
    // STS, endpoint and base URL all point at the local server. The base URL ends in "/lanvitor/",
    // which the first test strips from the upload URL to get the object key.
    Himekaidou.setDefault(new Himekaidou(new HimekaidouConfig.Builder()
        .setStsServer(oss.url() + "/aliyun_oss/lanvitor/sts_token").setBucketName("lanvitor")
        .setEndpoint(oss.url()).setBaseUrl(oss.url() + "/lanvitor/").build()));
    // The device has room for the compressed copies.
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    caller = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After public void stop() {
    // Cleared so no later test finds this test's Himekaidou as the default.
    Himekaidou.setDefault(null);
    oss.stop();
  }

  /**
   * Registers a one-method module and calls it through the router, so the entry gets a real
   * request id. Every answer the callback receives is appended to results, in order.
   */
  void route(Entry entry) {
    BaseModule module = RouteModules.newEmptyModule("scmedia_uploader_test");
    module.addMethod(new MethodInfo(module, Entry.class, false, void.class, "open",
        new MethodInfo.ParamInfo("__RouterId__", int.class, false)) {
      @Override public Object invoke(Map<String, Object> params) {
        // The router hands the caller's context under the null key and the request id under
        // __RouterId__.
        entry.open((Context) params.get(null), (Integer) params.get("__RouterId__"));
        return void.class;
      }
    });
    Router.parse("scc://open/scmedia_uploader_test").call(caller, new Callback() {
      @Override public void onResult(Map<String, Object> result) {
        results.add(result);
      }
    });
  }

  /**
   * Polls up to 1000 times with a 10 ms sleep each, so at least 10 s before it gives up. Idling
   * the main looper between checks delivers the callbacks posted there. Fails if the condition
   * never holds.
   */
  void idleUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  SCUploadStatusInfo last() {
    // Throws when results is empty, so callers check isEmpty first.
    return (SCUploadStatusInfo) results.get(results.size() - 1).get("statusInfo");
  }

  static File video(String name, int rotate) throws Exception {
    File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "videos");
    // The result of mkdirs is ignored because the directory stays from the first video of a test.
    dir.mkdirs();
    return Mp4.write(new File(dir, name), 1920, 1080, rotate, 6, 180, "avc1", 20_000);
  }

  @Test public void aRotatedVideoIsCompressedUploadedAndReportedDone() throws Exception {
    File video = video("VID_1.mp4", 90);
    route((context, id) -> SCMediaUploaderRouter.upload(context, "order-7", video.getPath(), 3, false, id));
    // Status 1 is what a queued or running upload reports (see pauseCancelAndStateByKey); the wait
    // ends at the first other status.
    idleUntil(() -> !results.isEmpty() && last().status != 1);

    SCUploadStatusInfo done = last();
    assertEquals(3, done.status);
    assertEquals(100, done.progress);
    assertEquals("order-7", results.get(results.size() - 1).get("id"));
    assertEquals("VID_1", done.videoName);
    String url = done.uploadUrls.get(0).url;
    // For example, "<server>/lanvitor/a/VID_1.mp4" gives the key "a/VID_1.mp4".
    String key = url.substring(url.indexOf("/lanvitor/") + "/lanvitor/".length());
    // The stored object is compared with the bytes of the file on disk.
    assertArrayEquals(Files.readAllBytes(video.toPath()), oss.object("lanvitor", key));
    // Progress was reported on the way.
    assertTrue(results.size() > 1);
  }

  @Test public void pauseCancelAndStateByKey() throws Exception {
    File first = video("VID_2.mp4", 0);
    File second = video("VID_3.mp4", 0);
    route((context, id) -> SCMediaUploaderRouter.upload(context, "car-1", first.getPath(), 1, false, id));
    // Both uploads share the key "car-1", so the query by key lists both.
    route((context, id) -> SCMediaUploaderRouter.upload(context, "car-1", second.getPath(), 1, false, id));

    route((context, id) -> SCMediaUploaderRouter.queryStateByKey(context, "car-1", id));
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> infos = (List<Map<String, Object>>) find("infos").get("infos");
    assertEquals(2, infos.size());
    assertEquals(1, ((SCUploadStatusInfo) infos.get(0).get("statusInfo")).status);

    route((context, id) -> SCMediaUploaderRouter.pause(context, "car-1", first.getPath(), id));
    // pause and cancel answer within the call, so the last result is theirs.
    assertEquals(true, results.get(results.size() - 1).get("isSuccess"));
    route((context, id) -> SCMediaUploaderRouter.cancel(context, "car-1", second.getPath(), id));
    assertEquals(true, results.get(results.size() - 1).get("isSuccess"));
    // The cancelled upload reports its end with the cancel code.
    assertNotNull(findStatus(2, 4));

    // The paused one goes on without telling; asked by key, only it is left until it is done.
    route((context, id) -> SCMediaUploaderRouter.queryStateByKey(context, "car-1", id));
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> left = (List<Map<String, Object>>) results.get(results.size() - 1).get("infos");
    assertEquals(1, left.size());
    assertEquals(first.getPath(), ((SCUploadStatusInfo) left.get(0).get("statusInfo")).localUrl);
    // Each poll clears results before asking again, so results.get(0) is this poll's answer.
    idleUntil(() -> {
      results.clear();
      route((context, id) -> SCMediaUploaderRouter.queryStateByKey(context, "car-1", id));
      return ((List<?>) results.get(0).get("infos")).isEmpty();
    });
    // Cancelling what is no longer there fails.
    route((context, id) -> SCMediaUploaderRouter.cancel(context, "car-1", second.getPath(), id));
    assertEquals(false, results.get(results.size() - 1).get("isSuccess"));
  }

  @Test public void aFileThatIsNoVideoIsRefused() throws Exception {
    File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.mp4");
    Files.write(text.toPath(), "not a video".getBytes("UTF-8"));
    // A null key is accepted by upload.
    route((context, id) -> SCMediaUploaderRouter.upload(context, null, text.getPath(), 1, false, id));
    idleUntil(() -> !results.isEmpty());
    assertEquals(2, last().status);
    // Error code 3 is what a file that is no video ends with.
    assertEquals(3, last().errorCode);
  }

  private Map<String, Object> find(String key) {
    for (Map<String, Object> result : results) {
      if (result.containsKey(key)) return result;
    }
    return null;
  }

  private SCUploadStatusInfo findStatus(int status, int errorCode) {
    for (Map<String, Object> result : results) {
      Object info = result.get("statusInfo");
      if (info instanceof SCUploadStatusInfo && ((SCUploadStatusInfo) info).status == status
          && ((SCUploadStatusInfo) info).errorCode == errorCode) return (SCUploadStatusInfo) info;
    }
    return null;
  }
}
