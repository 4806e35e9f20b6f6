package com.lanvitor.android.sdk.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.camera.plugin.DefaultCameraSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera opened through the router with the plugins and tools the caller asks for;
 * switching main types, the flash and the camera toggle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class)
public class CameraPluginCenterTest {
    private Activity caller;
    private final List<Map<String, Object>> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Installed before any activity is built, so the camera the screen opens is the one read
        // later through CameraDevice.sOpen.
        CameraDevice.install();
        // No recognition service is used in these tests, so both the base URL and the client are
        // null.
        DefaultCameraSdk.initRecognizeBaseUrl(null, null);
        CameraRoutes.register();
        // Permissions are granted before the camera screen starts. If the camera permission is
        // denied, the screen asks for it and waits instead of opening the camera.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Checks that the router started the portrait camera screen. Then it runs that screen through
     * setup and reports a 1080x1920 surface, so the preview is running when this returns.
     */
    private AndroidSdkCameraActivity open(Map<String, Object> params) {
        CameraRoutes.openCamera(caller, params, results);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(AndroidSdkCameraActivity.class.getName(), intent.getComponent().getClassName());
        AndroidSdkCameraActivity activity = Robolectric.buildActivity(AndroidSdkCameraActivity.class, intent).setup().get();
        CameraDevice.surfaceReady(activity, 1080, 1920);
        return activity;
    }

    /**
     * A textId of 0 means each child is itself the TextView. Only the children laid out at the
     * moment are read.
     */
    private static List<String> texts(RecyclerView recyclerView, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            texts.add(((TextView) (textId == 0 ? child : child.findViewById(textId))).getText().toString());
        }
        return texts;
    }

    @Test
    public void opensThePluginsAndToolsAskedForAndDrivesTheCamera() {
        Map<String, Object> takePicture = new HashMap<>();
        takePicture.put("tools", Arrays.asList("flash", "cameraToggle"));
        Map<String, Object> typeTexts = new HashMap<>();
        // Overrides the label of the takePhoto main type; it shows as the second label below.
        typeTexts.put("takePhoto", "拍照片");
        Map<String, Object> params = new HashMap<>();
        // The order of the plug list sets the order of the main types, and the first one is active
        // when the screen opens.
        params.put("plug", Arrays.asList("QRCode", "takePicture"));
        params.put("takePicture", takePicture);
        params.put("typeTextsMap", typeTexts);
        AndroidSdkCameraActivity activity = open(params);

        RecyclerView mainTypes = activity.findViewById(R.id.rv_main);
        RecyclerView tools = activity.findViewById(R.id.rv_tools);
        assertEquals(View.VISIBLE, mainTypes.getVisibility());
        assertEquals(Arrays.asList("扫一扫", "拍照片"), texts(mainTypes, 0));
        // The QR plugin comes first: its own default tools, no shutter, and the back camera runs.
        assertEquals(2, tools.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_take_picture).getVisibility());
        assertTrue(shadowOf(CameraDevice.sOpen).isPreviewing());

        // The switch to the second main type is posted, so the main looper is idled before
        // checking the shutter.
        mainTypes.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_take_picture).getVisibility());
        assertEquals(2, tools.getAdapter().getItemCount());

        // Tools appear in the order of the tools list: flash first, then the camera toggle.
        tools.getChildAt(0).performClick();     // flash
        assertEquals(Camera.Parameters.FLASH_MODE_ON, CameraDevice.sOpen.getParameters().getFlashMode());
        tools.getChildAt(1).performClick();     // camera toggle
        ShadowLooper.idleMainLooper();
        // The toggle reopens the camera with the front camera's id.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        // The front camera has no flash, so only the toggle is left.
        assertEquals(1, tools.getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPluginNobodyRegisteredClosesTheCamera() {
        Map<String, Object> params = new HashMap<>();
        params.put("plug", Arrays.asList("noSuchPlugin"));
        CameraRoutes.openCamera(caller, params, results);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Only create() is run, so the screen is already finishing after onCreate, before any
        // surface or preview exists.
        AndroidSdkCameraActivity activity = Robolectric.buildActivity(AndroidSdkCameraActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
