package com.lanvitor.android.sdk.camera;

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
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.camera.plugin.DefaultCameraSdk;
import com.lanvitor.android.sdk.camera.plugin.multiphoto.MultiPhotoCameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.multiphoto.PhotoItem;
import com.lanvitor.android.sdk.camera.plugin.multiphoto.PhotoPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A multi-photo template takes one picture per slot, shows each in its slot and previews it,
 * stops the shutter when every slot is full, and hands all paths back by slot name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiPhotoTemplateTest {

    /**
     * A template as the host app defines one: its slots with their masks.
     */
    public static class CarPhotosFactory extends MultiPhotoCameraPluginFactory {
        @Override
        public List<PhotoItem> getModelItemList() {
            // Two slots. Their names, "front" and "back", become the keys of the imagePath map in
            // the result.
            return Arrays.asList(new PhotoItem("front", R.drawable.camera_mask_frame), new PhotoItem("back", R.drawable.camera_mask_frame));
        }

        @Override
        public String getPluginName() {
            // This name must match the registry key and the plug list; it also comes back as
            // "plug" in the result.
            return "carPhotos";
        }
    }

    private final List<Map<String, Object>> results = new ArrayList<>();
    private AndroidSdkCameraActivity camera;

    @Before
    public void setUp() {
        CameraDevice.install();
        DefaultCameraSdk.initRecognizeBaseUrl(null, null);
        CameraPluginRegistry.register("carPhotos", new CarPhotosFactory());
        CameraRoutes.register();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 640x480 green JPEG that every shot returns as its picture.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        CameraDevice.sPicture = jpeg.toByteArray();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> params = new HashMap<>();
        params.put("plug", Arrays.asList("carPhotos"));
        CameraRoutes.openCamera(caller, params, results);
        // Opened in setUp, so each test starts on the first slot with the preview running.
        camera = Robolectric.buildActivity(AndroidSdkCameraActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        CameraDevice.surfaceReady(camera, 1080, 1920);
    }

    private void shoot() throws InterruptedException {
        // The screen ignores a second tap within 800 ms (of the wall clock).
        Thread.sleep(850);
        camera.findViewById(R.id.iv_take_picture).performClick();
        // The picture is handled on the main looper, so it is idled before the slots are checked.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void oneShotPerSlotThenPreviewAndDone() throws InterruptedException {
        RecyclerView slots = camera.findViewById(com.lanvitor.android.sdk.camera.plugin.R.id.rv_photo_guide);
        View shutter = camera.findViewById(R.id.iv_take_picture);
        shoot();
        // After the first shot, the selection moves on to the second slot.
        assertTrue(slots.getChildAt(1).isSelected());
        assertTrue(shutter.isEnabled());
        shoot();
        // Every slot holds a picture: no more shots, and "done" is offered.
        assertFalse(shutter.isEnabled());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_action).getVisibility());
        ImageView front = slots.getChildAt(0).findViewById(com.lanvitor.android.sdk.camera.plugin.R.id.iv_photo);
        assertNotNull(front.getDrawable());

        // Tapping a filled slot opens the preview screen with that picture.
        front.performClick();
        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        PhotoPreviewActivity screen = Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup().get();
        assertNotNull(((ImageView) screen.findViewById(com.lanvitor.android.sdk.camera.plugin.R.id.iv_photo)).getDrawable());

        // The 800 ms tap guard also covers the action tap.
        Thread.sleep(850);
        camera.findViewById(R.id.layout_action).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        // Shape of the result: data.imagePath maps each slot name to the saved file path.
        Map<String, String> paths = (Map<String, String>) ((Map<String, Object>) results.get(0).get("data")).get("imagePath");
        assertEquals(2, paths.size());
        assertTrue(new File(paths.get("front")).exists());
        assertTrue(new File(paths.get("back")).exists());
        assertEquals("carPhotos", results.get(0).get("plug"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void deletingAPictureFreesItsSlotAgain() throws InterruptedException {
        RecyclerView slots = camera.findViewById(com.lanvitor.android.sdk.camera.plugin.R.id.rv_photo_guide);
        shoot();
        shoot();
        // Deleting the front picture should enable the shutter again and select the freed slot.
        slots.getChildAt(0).findViewById(com.lanvitor.android.sdk.camera.plugin.R.id.btn_del_photo).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(camera.findViewById(R.id.iv_take_picture).isEnabled());
        assertTrue(slots.getChildAt(0).isSelected());
    }
}
