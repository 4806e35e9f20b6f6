package com.lanvitor.fengche;

import static com.lanvitor.fengche.FengcheHost.clickText;
import static com.lanvitor.fengche.FengcheHost.findText;
import static com.lanvitor.fengche.FengcheHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.view.photo.PickImageActivity;
import com.lanvitor.fengche.lib.base.view.photo.TakePhotoActivity;
import com.lanvitor.fengche.lib.base.widget.CameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo pickers: the album picker lists the device's pictures by folder and returns the
 * chosen files; the camera screen returns the pictures taken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2", shadows = PictureCamera.class)
public class PhotoPickersTest {

  /** The device's media store: the pictures the test put on the device, newest first. */
  public static class DeviceMediaStore extends ContentProvider {
    /**
     * Static so the provider instance Robolectric creates sees the test's list; it outlives a
     * test, so the test clears it before filling it.
     */
    static final List<String> pictures = new ArrayList<>();

    @Override public boolean onCreate() {
      return true;
    }

    /**
     * Projection, selection and order are ignored: every query returns all pictures in list order,
     * with only the DATA column.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
      for (String picture : pictures) {
        cursor.addRow(new Object[]{picture});
      }
      return cursor;
    }

    @Override public String getType(Uri uri) {
      return "image/jpeg";
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  /**
   * A 40x30 picture of one colour, encoded as JPEG at quality 90, so the pickers get a real,
   * decodable image.
   */
  private static byte[] jpeg(int color) {
    Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    return out.toByteArray();
  }

  /**
   * Creates dir if needed and returns the absolute path the media store lists.
   */
  private static String picture(File dir, String name) throws IOException {
    dir.mkdirs();
    File file = new File(dir, name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(jpeg(0xFF3366CC));
    }
    return file.getAbsolutePath();
  }

  @Test public void albumPickerReturnsTheChosenPictures() throws IOException {
    File camera = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera");
    // List order is store order: IMG_2 is added first, so it is the first grid cell.
    DeviceMediaStore.pictures.clear();
    DeviceMediaStore.pictures.add(picture(camera, "IMG_2.jpg"));
    DeviceMediaStore.pictures.add(picture(camera, "IMG_1.jpg"));
    // Written to disk but not added to the store, so the album holds only the two pictures and the
    // grid shows 2.
    picture(camera, "notes.txt");
    // "media" is the MediaStore authority, so the picker's queries reach this provider.
    Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

    // Limit 3 with currentIndex 2 leaves one slot, so the confirm label reads 1/1 after one pick.
    PickImageActivity screen = Robolectric.buildActivity(PickImageActivity.class,
        new Intent().putExtra("limit", 3).putExtra("currentIndex", 2)).setup().get();
    View albums = screen.findViewById(R.id.album_recycler_view);
    clickText(albums, "Camera");
    final GridView grid = screen.findViewById(R.id.grid_view);
    waitFor(() -> grid.getChildCount() == 2);
    grid.getChildAt(0).findViewById(R.id.image).performClick();
    assertEquals("确定(1/1)", ((android.widget.TextView) screen.findViewById(R.id.carlib_tv_confirm)).getText().toString());
    // One slot was left (limit 3, 2 already chosen): a second picture is refused.
    grid.getChildAt(1).findViewById(R.id.image).performClick();
    assertEquals("最多上传3张，请返回", ShadowToast.getTextOfLatestToast());

    screen.findViewById(R.id.carlib_tv_confirm).performClick();
    Intent result = shadowOf(screen).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    ArrayList<String> chosen = result.getStringArrayListExtra("pickList");
    assertEquals(1, chosen.size());
    // The first chosen file is also returned as the intent's data URI.
    assertEquals(Uri.fromFile(new File(chosen.get(0))), result.getData());
    // Same length as IMG_2.jpg, the first grid cell.
    assertEquals(new File(camera, "IMG_2.jpg").length(), new File(chosen.get(0)).length());
  }

  @Test public void cameraScreenReturnsThePicturesTaken() throws IOException {
    // The field is static, so each test sets the picture its shots deliver.
    PictureCamera.picture = jpeg(0xFFCC3333);
    TakePhotoActivity screen = Robolectric.buildActivity(TakePhotoActivity.class,
        new Intent().putExtra("limit", 1).putExtra("currentIndex", 0)).setup().get();
    CameraPreview preview = (CameraPreview) ((ViewGroup) screen.findViewById(R.id.camera_preview)).getChildAt(0);
    // Robolectric never creates the surface, so the callback is called by hand to start the
    // preview.
    preview.surfaceCreated(preview.getHolder());

    View shutter = screen.findViewById(R.id.take_photo_ll);
    shutter.performClick();
    // The first shot is kept with "下一张" before a second one is tried.
    clickText(screen.getWindow().getDecorView(), "下一张");
    // The limit is one picture: the next shot is refused.
    shutter.performClick();
    assertEquals("最多上传1张，请返回", ShadowToast.getTextOfLatestToast());
    assertNull(findText(screen.getWindow().getDecorView(), "重拍"));

    clickText(screen.getWindow().getDecorView(), "完成");
    ArrayList<String> taken = shadowOf(screen).getResultIntent().getStringArrayListExtra("takeList");
    assertEquals(1, taken.size());
    // The saved file holds exactly the bytes the camera delivered.
    assertArrayEquals(PictureCamera.picture, Files.readAllBytes(new File(taken.get(0)).toPath()));
  }

  @Test public void cameraScreenTakesPicturesAfterComingBackFromTheBackground() {
    PictureCamera.picture = jpeg(0xFF33CC33);
    ActivityController<TakePhotoActivity> controller = Robolectric.buildActivity(TakePhotoActivity.class,
        new Intent().putExtra("limit", 1).putExtra("currentIndex", 0)).setup();
    TakePhotoActivity screen = controller.get();
    CameraPreview preview = (CameraPreview) ((ViewGroup) screen.findViewById(R.id.camera_preview)).getChildAt(0);
    // The surface goes when the app goes to the background and is made again on its return.
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
    preview.surfaceCreated(holder);
    controller.pause().stop();
    // Iterates a copy, so a callback that changes the holder's list does not break the loop.
    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
      callback.surfaceDestroyed(holder);
    }
    controller.restart().resume();
    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
      callback.surfaceCreated(holder);
    }

    // After the surface is made again a shot still works: one picture is saved and the screen
    // stays open.
    screen.findViewById(R.id.take_photo_ll).performClick();
    assertFalse(screen.isFinishing());
    assertEquals(1, preview.getPicPaths().size());
  }
}
