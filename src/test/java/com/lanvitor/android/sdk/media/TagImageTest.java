package com.lanvitor.android.sdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.router.core.BaseModule;
import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.MethodInfo;
import com.lanvitor.android.router.core.RouteModules;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.media.router.ImageRouter;
import com.lanvitor.android.sdk.media.router.OldCameraRouter;
import com.lanvitor.android.sdk.media.router.PictureLabelRouter;
import com.lanvitor.android.sdk.media.tag.TagImageActivity;
import com.lanvitor.android.sdk.media.ui.camera.CameraActivity;
import com.lanvitor.android.sdk.media.util.BitmapUtils;
import com.lanvitor.android.sdk.media.widget.tag.TagParentView;
import com.lanvitor.android.sdk.media.widget.tag.TagView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The tag screen from ImageRouter (a base64 picture) and PictureLabelRouter (a new photo), and the
 * old camera route: tags dragged over the picture, saved as a file or base64, or retake.
 */
@RunWith(RobolectricTestRunner.class)
public class TagImageTest {
  Activity caller;
  final List<Map<String, Object>> results = new ArrayList<>();

  /**
   * The shape of a routed method: the caller's context and the request code the router supplies.
   * It lets each test route to a different entry point.
   */
  interface Entry {
    void open(Context context, int requestCode);
  }

  @Before public void setUp() {
    MediaPickerRoutesTest.initSdkAsApp();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    caller = Robolectric.buildActivity(Activity.class).setup().get();
  }

  void route(final Entry entry) {
    // A module under a test-only name lets the router call a lambda as if it were a route.
    BaseModule module = RouteModules.newEmptyModule("media_tag_test");
    module.addMethod(new MethodInfo(module, Entry.class, false, void.class, "open",
        new MethodInfo.ParamInfo("__RouterId__", int.class, false)) {
      @Override public Object invoke(Map<String, Object> params) {
        // The router passes the calling context under the null key and its own id under
        // "__RouterId__".
        entry.open((Context) params.get(null), (Integer) params.get("__RouterId__"));
        // void.class matches the declared void return. The real answer comes later through the
        // Callback.
        return void.class;
      }
    });
    Router.parse("scc://open/media_tag_test").call(caller, new Callback() {
      @Override public void onResult(Map<String, Object> result) {
        results.add(result);
      }
    });
  }

  static String base64Picture() {
    Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.rgb(30, 120, 200));
    return BitmapUtils.bitmapToBase64(bitmap);
  }

  TagImageActivity open(Intent intent) {
    TagImageActivity screen = Robolectric.buildActivity(TagImageActivity.class, intent).setup().get();
    // Idles once so work posted while the screen was created has run before any tap.
    shadowOf(Looper.getMainLooper()).idle();
    return screen;
  }

  static void tapTag(TagImageActivity screen, int position) {
    RecyclerView list = screen.findViewById(R.id.rv_tag);
    // A RecyclerView binds no rows until measured and laid out, so it gets a fixed 300x600 box.
    list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 300, 600);
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
  }

  @SuppressWarnings("unchecked")
  @Test public void tagsDraggedOverTheImageAreSavedAsAFile() throws Exception {
    route((context, id) -> ImageRouter.imageTag(context, id, "车况标注", base64Picture(), Arrays.asList("前脸", "轮胎", "车门"), "重拍", false));
    TagImageActivity screen = open(shadowOf(caller).getNextStartedActivity());
    TagParentView tags = screen.findViewById(R.id.tag_container);

    // Tapped out of list order; children follow tap order, so child 1 holds the third label.
    tapTag(screen, 0);
    tapTag(screen, 2);
    tapTag(screen, 1);
    assertEquals(3, tags.getChildCount());
    // The second tag is dragged away and then deleted by its mark.
    TagView door = (TagView) tags.getChildAt(1);
    door.moveBy(-40, -20);
    ((ViewGroup) door).getChildAt(1).performClick();
    assertEquals(2, tags.getChildCount());

    screen.findViewById(R.id.btn_ensure).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    Map<String, Object> result = results.get(0);
    // Code 0 with btnCode 0 is the ensure button's answer; the retake button gives btnCode 1.
    assertEquals(0, result.get("code"));
    Map<String, Object> data = (Map<String, Object>) result.get("data");
    assertEquals(0, data.get("btnCode"));
    assertEquals(Arrays.asList("前脸", "轮胎"), data.get("tags"));
    // With the last argument false, the result is a file path and no base64.
    assertNull(data.get("base64Data"));
    File saved = new File((String) data.get("path"));
    byte[] png = Files.readAllBytes(saved.toPath());
    // 0x89 'P' opens the PNG signature, so the tagged picture is saved as PNG.
    assertEquals((byte) 0x89, png[0]);
    assertEquals('P', png[1]);
    assertTrue(screen.isFinishing());
  }

  @SuppressWarnings("unchecked")
  @Test public void leavingWithTheCustomButtonAsksForARetake() {
    route((context, id) -> ImageRouter.imageTag(context, id, null, base64Picture(), Arrays.asList("前脸"), "重拍", true));
    TagImageActivity screen = open(shadowOf(caller).getNextStartedActivity());
    View retake = screen.findViewById(R.id.btn_back_txt);
    // The back button shows the custom text, and pressing it counts as a retake.
    assertEquals(View.VISIBLE, retake.getVisibility());
    retake.performClick();
    assertEquals(1, ((Map<String, Object>) results.get(0).get("data")).get("btnCode"));
    assertTrue(screen.isFinishing());
  }

  /** The camera route's screen, answered by the device camera writing the picture it was asked for. */
  CameraActivity takePicture(int color) throws Exception {
    Intent intent = shadowOf(caller).getNextStartedActivity();
    assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
    CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
    Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    File shots = camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    Files.copy(MediaPickerRoutesTest.jpeg("camera.jpg", color).toPath(), new File(shots, output.getLastPathSegment()).toPath());
    // No data intent comes back; CameraActivity reads the file at the output URI.
    shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
    return camera;
  }

  @SuppressWarnings("unchecked")
  @Test public void pictureLabelTakesAPhotoThenTagsIt() throws Exception {
    route((context, id) -> PictureLabelRouter.imageTag(context, id, null, Arrays.asList("划痕"), true));
    CameraActivity camera = takePicture(Color.MAGENTA);
    // The camera screen closes once it has a picture and starts the tag screen itself.
    assertTrue(camera.isFinishing());
    TagImageActivity screen = open(shadowOf(camera).getNextStartedActivity());
    tapTag(screen, 0);
    screen.findViewById(R.id.btn_ensure).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Map<String, Object> data = (Map<String, Object>) results.get(0).get("data");
    assertEquals(Arrays.asList("划痕"), data.get("tags"));
    // With the flag true, the tagged picture comes back as base64 that decodes to a bitmap.
    assertNotNull(BitmapUtils.base64ToBitmap((String) data.get("base64Data")));
  }

  @SuppressWarnings("unchecked")
  @Test public void oldCameraReturnsTheSavedPictureOrItsBase64() throws Exception {
    route((context, id) -> OldCameraRouter.takePic(context, id, null));
    takePicture(Color.GREEN);
    Map<String, Object> data = (Map<String, Object>) results.get(0).get("data");
    assertEquals(0, results.get(0).get("code"));
    Bitmap saved = BitmapFactory.decodeFile((String) data.get("path"));
    // Sized for the screen, upright, in the shot's 4:3 shape.
    assertEquals(saved.getWidth() * 3, saved.getHeight() * 4);

    // A second route in the same test; its answer is results' second entry. true asks for base64
    // instead of a path.
    route((context, id) -> OldCameraRouter.takePic(context, id, true));
    takePicture(Color.GREEN);
    Bitmap decoded = BitmapUtils.base64ToBitmap((String) ((Map<String, Object>) results.get(1).get("data")).get("base64Data"));
    // 4:3 means width*3 == height*4; for 64x48 that is 192 == 192.
    assertEquals(decoded.getWidth() * 3, decoded.getHeight() * 4);
  }
}
