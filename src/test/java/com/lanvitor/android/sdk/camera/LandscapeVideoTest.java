package com.lanvitor.android.sdk.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lanvitor.android.sdk.camera.enums.MainType;
import com.lanvitor.android.sdk.camera.model.VideoModel;
import com.lanvitor.android.sdk.camera.plugin.CameraPlugin;
import com.lanvitor.android.sdk.camera.plugin.DefaultCameraSdk;
import com.lanvitor.android.sdk.camera.plugin.ILandScapePluginFactory;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * On the landscape camera a video plugin records: the shutter starts and pauses, its action
 * stops the recording, and the mp4 and its cover picture are saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraDevice.class, VideoRecorderDevice.class}, qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandscapeVideoTest {
    // Record callbacks in the order they arrive, for example "start", "1s", "2s", "pause".
    private final List<String> events = new ArrayList<>();
    private final List<Map<String, Object>> results = new ArrayList<>();

    /**
     * A video plugin as the host app defines one: its action ends the recording, and the files go
     * back to the caller.
     */
    private class VideoPluginFactory implements ILandScapePluginFactory {
        @Override
        public CameraPlugin newInstance(CameraContext cameraContext) {
            // The action view layout is what makes layout_action on the camera screen clickable.
            // The limit is 60 seconds of video.
            return new CameraPlugin.Builder()
                    .setMainType(MainType.TYPE_RECORD_VIDEO)
                    .setPluginType("video", "录像")
                    .setMaxVideoDuration(60)
                    .setActionViewLayoutRes(com.lanvitor.android.sdk.camera.plugin.R.layout.action_view)
                    .setOnActionClickListener(new CameraPlugin.OnActionClickListener() {
                        @Override
                        public void onActionClick(CameraContext context, CameraPlugin plugin) {
                            // Stopping here ends the recording, and onRecordFinished then sends
                            // the files back.
                            context.getVideoRecoderController().stopRecord();
                        }
                    })
                    .setOnRecordVideoListener(new CameraPlugin.OnRecordVideoListener() {
                        @Override
                        public void onStartRecordVideo(CameraContext context, CameraPlugin plugin) {
                            events.add("start");
                        }

                        @Override
                        public void onRecordTimeChange(CameraContext context, CameraPlugin plugin, int recordSecond) {
                            events.add(recordSecond + "s");
                        }

                        @Override
                        public void onPauseRecord(CameraContext context, CameraPlugin plugin) {
                            events.add("pause");
                        }

                        @Override
                        public void onRecordFinished(CameraContext context, CameraPlugin plugin, VideoModel videoModel) {
                            Map<String, Object> result = new HashMap<>();
                            result.put("videoPath", videoModel.videoPath);
                            result.put("coverPath", videoModel.coverPath);
                            // The map goes to the caller's callback, so it arrives in results as
                            // the single entry.
                            context.invokeCallback(plugin, result);
                        }

                        @Override
                        public void onCancelRecord(CameraContext context, CameraPlugin plugin) {
                            // The test expects no "cancel" event.
                            events.add("cancel");
                        }
                    })
                    .build();
        }
    }

    @Before
    public void setUp() {
        // Sdk.init runs only while no host info exists yet, so repeated setUp calls don't
        // initialise it twice.
        if (Sdk.getHostInfo() == null) {
            Sdk.init(RuntimeEnvironment.getApplication(), BuildType.DEV, () -> AccountInfo.NOT_LOGIN);
        }
        CameraDevice.install();
        DefaultCameraSdk.initRecognizeBaseUrl(null, null);
        // Registered under "video", the name the plug list asks for below.
        CameraPluginRegistry.register("video", new VideoPluginFactory());
        CameraRoutes.register();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The recorded bytes and the first frame. The cover is later checked to be this
        // 64-pixel-wide red frame.
        VideoRecorderDevice.sStream = "recorded frames".getBytes();
        VideoRecorderDevice.sFirstFrame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        VideoRecorderDevice.sFirstFrame.eraseColor(Color.RED);
    }

    @Test
    public void recordsPausesAndSavesAnMp4WithItsCover() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> params = new HashMap<>();
        params.put("plug", Arrays.asList("video"));
        // Orientation "1" routes to the landscape screen, which the next assertion checks.
        params.put("orientation", "1");
        CameraRoutes.openCamera(caller, params, results);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(AndroidSdkCameraLandScapeActivity.class.getName(), intent.getComponent().getClassName());
        AndroidSdkCameraLandScapeActivity camera = Robolectric.buildActivity(AndroidSdkCameraLandScapeActivity.class, intent).setup().get();
        CameraDevice.surfaceReady(camera, 1920, 1080);

        // The first tap starts recording. Idling 2 s of looper time gives the "1s" and "2s" ticks.
        // The screen ignores a second tap within 800 ms of wall clock, so the thread sleeps 850 ms
        // before the tap that pauses.
        camera.findViewById(R.id.iv_take_picture).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(850);
        camera.findViewById(R.id.iv_take_picture).performClick();
        assertEquals(Arrays.asList("start", "1s", "2s", "pause"), events);

        // The same 800 ms guard applies to the action tap.
        Thread.sleep(850);
        camera.findViewById(R.id.layout_action).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        File video = new File((String) results.get(0).get("videoPath"));
        assertTrue(video.getName().endsWith(".mp4"));
        // An mp4 file holds "ftyp" in bytes 4 to 7, right after the 4-byte size of its first box.
        assertEquals("ftyp", new String(Files.readAllBytes(video.toPath()), 4, 4));
        Bitmap cover = BitmapFactory.decodeFile((String) results.get(0).get("coverPath"));
        assertEquals(64, cover.getWidth());
        // The limits leave room for JPEG loss around pure red (255, 0, 0).
        int pixel = cover.getPixel(10, 10);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void waitsForTheCameraPermissionItAsksForOnFirstRun() {
        // Camera is denied before the screen opens. The screen should ask for it and stay open.
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> params = new HashMap<>();
        params.put("plug", Arrays.asList("video"));
        params.put("orientation", "1");
        CameraRoutes.openCamera(caller, params, results);
        AndroidSdkCameraLandScapeActivity camera = Robolectric.buildActivity(AndroidSdkCameraLandScapeActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(camera.isFinishing());
    }
}
