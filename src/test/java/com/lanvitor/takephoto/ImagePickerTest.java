/*
 * Robolectric tests that drive the picture picker, its preview, the rotate screen and the camera
 * screen through their views, and check the paths handed to the host's listener. setUp writes
 * three JPEGs, lists them in a test media-store provider, grants storage-read permission and
 * configures the ConfigManager singleton with a limit of two and a recording listener. Robolectric
 * does not run the activity stack itself. Each test therefore takes the intent an activity
 * started, builds the next activity from it, and hands results back with receiveResult. Work that
 * leaves the main thread is waited for with await.
 */
package com.lanvitor.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitor.android.sdk.camera.CameraDevice;
import com.lanvitor.takephoto.camera.CameraActivity;
import com.lanvitor.takephoto.imagepicker.ImagePickerActivity;
import com.lanvitor.takephoto.imagepicker.ImagePreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The older picker lists the pictures of the media store; the chosen ones are previewed and
 * rotated, and the finished paths are reported to the host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {
    /**
     * Each operateSucess call adds a copy of its list here. JUnit makes a new instance per test,
     * so the list starts empty in every test, and a size of 1 means exactly one report.
     */
    private final List<List<String>> reported = new ArrayList<>();

    /**
     * Writes a solid-colour JPEG at quality 90 into the public DCIM/Camera folder and returns its
     * absolute path. The same names are written in every test, so earlier files are overwritten;
     * mkdirs is allowed to find the folder already there.
     */
    static String picture(String name, int width, int height, int color) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Work of the picker runs on background threads (loaders, Rx io, AsyncTask); waits for it.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart, so about five seconds. Each round drains the main
        // looper so that callbacks posted from background threads run.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        // sImages is static and outlives a test, so it is cleared first. The rows are path, name
        // and a time: b (3000) is newer than c (2000), which is newer than a (1000). The grid is
        // therefore expected in the order b, c, a.
        MediaStoreProvider.sImages.clear();
        MediaStoreProvider.sImages.add(new Object[]{picture("a.jpg", 640, 480, Color.BLUE), "a.jpg", 1000L});
        MediaStoreProvider.sImages.add(new Object[]{picture("b.jpg", 640, 480, Color.GREEN), "b.jpg", 3000L});
        MediaStoreProvider.sImages.add(new Object[]{picture("c.jpg", 640, 480, Color.YELLOW), "c.jpg", 2000L});
        // Registers the provider under the authority "media", the authority of the platform's
        // MediaStore URIs.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // ConfigManager is a singleton whose settings would otherwise carry over from the previous
        // test, so every value the tests rely on is set again.
        ConfigManager.getInstence().setMaxPhotoNum(2);
        ConfigManager.getInstence().setPicIndex(0);
        ConfigManager.getInstence().setOperaterCompleteInf(new OperaterCompleteInf() {
            @Override
            public void operateSucess(List<String> paths) {
                reported.add(new ArrayList<>(paths));
            }

            @Override
            public void editSucces(List<String> paths) {
            }
        });
    }

    @Test
    public void picksPreviewsRotatesAndReportsThePaths() throws Exception {
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.gridview);
        // Waits for the three grid cells as well as the adapter count, because getChildAt needs
        // the cells laid out.
        await(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
        // Newest first.
        assertTrue(((com.lanvitor.takephoto.imagepicker.ImageItem) grid.getAdapter().getItem(0)).localPath.endsWith("b.jpg"));

        ((CheckBox) grid.getChildAt(0).findViewById(R.id.iv_thumb_check)).performClick();
        ((CheckBox) grid.getChildAt(1).findViewById(R.id.iv_thumb_check)).performClick();
        // Checking the first two cells (b and c) puts the count, 2, in the complete button's text.
        assertEquals("完成(2)", ((TextView) picker.findViewById(R.id.tv_complete)).getText().toString());
        // A third is one too many.
        CheckBox third = grid.getChildAt(2).findViewById(R.id.iv_thumb_check);
        // Clicking a third cell (a) past the limit of two leaves its box unchecked and raises a
        // toast.
        third.performClick();
        assertFalse(third.isChecked());
        assertEquals("您最多只可以选择2张照片", ShadowToast.getTextOfLatestToast());

        picker.findViewById(R.id.tv_previewpic).performClick();
        // The preview was only requested, so it is built here from the picker's intent.
        Intent previewIntent = shadowOf(picker).getNextStartedActivity();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, previewIntent).setup().get();
        // The indicator shows the first of the two selected pictures.
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.tv_indicator)).getText().toString());

        preview.findViewById(R.id.ll_xuanzhuan).performClick();
        Intent rotateIntent = shadowOf(preview).getNextStartedActivity();
        RotateActivity rotate = Robolectric.buildActivity(RotateActivity.class, rotateIntent).setup().get();
        // The rotate screen loads its picture off the main thread, so the rotate button is pressed
        // only once the image view holds a drawable.
        await(() -> ((com.lanvitor.takephoto.stick.ImageViewTouch) rotate.findViewById(R.id.main_image)).getDrawable() != null);
        rotate.findViewById(R.id.tv_xuanzhuan).performClick();
        rotate.findViewById(R.id.tv_finish).performClick();
        // Finishing may wait for the rotated file to be written, hence the wait before reading the
        // result.
        await(rotate::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rotate).getResultCode());
        shadowOf(preview).receiveResult(rotateIntent, Activity.RESULT_OK, shadowOf(rotate).getResultIntent());

        preview.findViewById(R.id.tv_preview_finish).performClick();
        // The preview's result is handed back to the picker before complete is pressed.
        shadowOf(picker).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        picker.findViewById(R.id.tv_complete).performClick();

        assertEquals(1, reported.size());
        assertEquals(2, reported.get(0).size());
        Bitmap rotated = BitmapFactory.decodeFile(reported.get(0).get(0));
        assertNotNull(rotated);
        // b.jpg was 640 wide and 480 high, so the saved file measuring 480 by 640 shows one
        // quarter turn.
        assertEquals(480, rotated.getWidth());
        assertEquals(640, rotated.getHeight());
        // The second picture was never rotated and is reported at its own path.
        assertTrue(reported.get(0).get(1).endsWith("c.jpg"));
        assertTrue(picker.isFinishing());
    }

    /** Picks "all pictures" in the folder list, which loads the pictures again. */
    private static void showAllPictures(ImagePickerActivity picker) {
        picker.findViewById(R.id.tv_right_photo_libary).performClick();
        // The folder list is the content of the latest popup window, and its first row is the one
        // clicked.
        ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        folders.performItemClick(null, 0, 0);
    }

    @Test
    public void allPicturesShowsTheMediaStoreAsItIsNow() throws Exception {
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.gridview);
        await(() -> grid.getAdapter().getCount() == 3);
        // A fourth row added after the first load must show up when the same entry is chosen
        // again.
        MediaStoreProvider.sImages.add(new Object[]{picture("d.jpg", 640, 480, Color.RED), "d.jpg", 4000L});
        showAllPictures(picker);
        await(() -> grid.getAdapter().getCount() >= 4);
        // The exact count of 4 shows the rows were loaded again, not appended to the old ones.
        assertEquals(4, grid.getAdapter().getCount());
        MediaStoreProvider.sImages.clear();
        showAllPictures(picker);
        // With the provider emptied, choosing the entry again leaves the grid empty.
        await(() -> grid.getAdapter().getCount() == 0);
    }

    @Test
    public void rotatingAfterUncheckingInThePreviewOpensTheShownPicture() throws Exception {
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.gridview);
        await(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
        ((CheckBox) grid.getChildAt(0).findViewById(R.id.iv_thumb_check)).performClick();
        ((CheckBox) grid.getChildAt(1).findViewById(R.id.iv_thumb_check)).performClick();
        picker.findViewById(R.id.tv_previewpic).performClick();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        // Unchecks the picture shown first (b) before paging to the second.
        preview.findViewById(R.id.cb_select).performClick();
        ((ViewPager) preview.findViewById(R.id.viewpager)).setCurrentItem(1);
        preview.findViewById(R.id.ll_xuanzhuan).performClick();
        // The rotate screen is asked for the picture on the current page, c.jpg.
        assertTrue(shadowOf(preview).getNextStartedActivity().getStringExtra("file_path").endsWith("c.jpg"));
    }

    /** The camera's preview surface is shown; the camera then opens. */
    private static void showCameraSurface(Activity camera) {
        SurfaceView surface = camera.findViewById(R.id.camera_surface);
        // Robolectric never creates a real surface, so each registered callback is told by hand
        // that the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    /**
     * CameraDevice is installed as a shadow. Its static sPicture is set to a 640 by 480 grey JPEG
     * before the camera activity is built.
     */
    @Test
    @Config(shadows = CameraDevice.class)
    public void backFromTheEditScreenReturnsToTheCameraAndTheTakenPhotosAreReportedOnce() throws Exception {
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        CameraDevice.sPicture = jpeg.toByteArray();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        showCameraSurface(camera);
        camera.findViewById(R.id.tv_take_photo).performClick();
        // Runs the work the shutter click posted to the main thread.
        ShadowLooper.idleMainLooper();
        camera.findViewById(R.id.tv_yuelan_next).performClick();
        ShadowLooper.idleMainLooper();
        // picPathList is static on CameraActivity. It holds one path once the first photo is
        // confirmed.
        assertEquals(1, CameraActivity.picPathList.size());

        // A second photo; back on its edit screen returns to the camera, whose cancel leaves.
        camera.findViewById(R.id.tv_take_photo).performClick();
        ShadowLooper.idleMainLooper();
        // Back on the second photo's edit screen must not close the camera activity.
        camera.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(camera.isFinishing());
        camera.findViewById(R.id.tv_cancel).performClick();
        // Cancel reports exactly once, with the same paths as picPathList.
        assertEquals(1, reported.size());
        assertEquals(new ArrayList<>(CameraActivity.picPathList), reported.get(0));
        assertTrue(camera.isFinishing());
    }
}
