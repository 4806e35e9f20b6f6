/*
 * Checks the take-picture flow from the shutter to the caller. setUp opens the camera for a caller
 * with the takePicture plug and gives the device a 640x480 JPEG. shoot() presses the shutter and
 * builds the result screen from the intent the camera starts. The tests then confirm or retake on
 * that screen, or close the camera, and read back the saved file, the shared results list and
 * which activities are finishing.
 */
package com.lanvitor.android.sdk.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.widget.ImageView;

import com.lanvitor.android.sdk.camera.plugin.DefaultCameraSdk;
import com.lanvitor.android.sdk.camera.plugin.common.TakePictureResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
 * The take-picture plugin saves the picture the camera hands over, its result screen
 * (route kirinShowImage) shows it, and confirming sends the path back to the camera's caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePictureTest {
    /**
     * Plain activity that opens the camera; its started-activity queue holds the camera intent.
     */
    private Activity caller;
    /**
     * Filled by the camera with one map per answer it returns; the tests read it after confirming
     * or retaking.
     */
    private final List<Map<String, Object>> results = new ArrayList<>();
    /**
     * Kept so the sensor test can drive the camera through pause, stop and destroy.
     */
    private ActivityController<AndroidSdkCameraActivity> cameraController;
    private AndroidSdkCameraActivity camera;

    @Before
    public void setUp() {
        // The device must be installed before the camera activity is built, because the activity
        // reaches it during setup.
        CameraDevice.install();
        DefaultCameraSdk.initRecognizeBaseUrl(null, null);
        CameraRoutes.register();
        // Both permissions are granted up front, so the camera opens without stopping at a
        // permission request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A 640x480 landscape picture; the confirm test expects 480x640 back, which shows it was
        // turned upright.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 120, 200));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The JPEG bytes go into CameraDevice.sPicture, and the shot the tests take is decoded
        // from the file that follows.
        CameraDevice.sPicture = jpeg.toByteArray();

        Map<String, Object> params = new HashMap<>();
        params.put("plug", Arrays.asList("takePicture"));
        // Starts the camera from the caller and hands it the results list; the activity is only
        // started, not built.
        CameraRoutes.openCamera(caller, params, results);
        // Builds the camera from the very intent the caller started, so the plug list and results
        // reach it.
        cameraController = Robolectric.buildActivity(AndroidSdkCameraActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        camera = cameraController.get();
        // The preview surface has to be ready before the shutter can take a picture.
        CameraDevice.surfaceReady(camera, 1080, 1920);
    }

    private TakePictureResultActivity shoot() {
        camera.findViewById(R.id.iv_take_picture).performClick();
        // Idles the main looper so the work posted by the click runs before the next started
        // activity is read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        // Fails here, rather than later, if the shutter started any screen other than the result
        // screen.
        assertEquals(TakePictureResultActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TakePictureResultActivity.class, intent).setup().get();
    }

    @Test
    public void confirmedPictureGoesBackToTheCaller() {
        TakePictureResultActivity result = shoot();
        // The result screen gets the saved file's path under "imagePath" in its "data" extra.
        String path = ((Map<String, String>) result.getIntent().getSerializableExtra("data")).get("imagePath");
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The landscape sensor picture is turned upright before it is saved.
        assertEquals(480, saved.getWidth());
        assertEquals(640, saved.getHeight());
        // The result screen has loaded the saved picture into its photo view.
        assertNotNull(((ImageView) result.findViewById(com.lanvitor.android.sdk.camera.plugin.R.id.iv_photo)).getDrawable());

        result.findViewById(com.lanvitor.android.sdk.camera.plugin.R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // A single confirm yields exactly one answer, carrying the plug name and the same path.
        assertEquals(1, results.size());
        assertEquals(true, results.get(0).get("success"));
        assertEquals("takePicture", results.get(0).get("plug"));
        assertEquals(path, ((Map<String, String>) results.get(0).get("data")).get("imagePath"));
        // Confirming finishes both screens, so the caller is in front again.
        assertTrue(result.isFinishing());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void retakeDeletesThePictureAndKeepsTheCameraOpen() {
        TakePictureResultActivity result = shoot();
        String path = ((Map<String, String>) result.getIntent().getSerializableExtra("data")).get("imagePath");
        // The file exists while the result screen is open, so its removal below comes from the
        // retake.
        assertTrue(new File(path).exists());
        result.findViewById(com.lanvitor.android.sdk.camera.plugin.R.id.tv_retake).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(path).exists());
        // No answer is sent and the camera stays open for another shot.
        assertTrue(results.isEmpty());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void closingTheCameraStopsTheOrientationSensor() {
        SensorManager sensors = (SensorManager) camera.getSystemService(Context.SENSOR_SERVICE);
        // The open camera registers exactly one sensor listener; after destroy none are left.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        cameraController.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
