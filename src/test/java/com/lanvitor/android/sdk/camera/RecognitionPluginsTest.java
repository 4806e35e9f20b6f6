package com.lanvitor.android.sdk.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvitor.android.router.core.ActivityMethodInfo;
import com.lanvitor.android.router.core.BaseModule;
import com.lanvitor.android.router.core.RouteModules;
import com.lanvitor.android.sdk.camera.plugin.DefaultCameraSdk;
import com.lanvitor.android.sdk.camera.plugin.result.CameraResultPlugin;
import com.lanvitor.android.sdk.camera.plugin.result.DrivingLicenseResultActivity;
import com.lanvitor.android.sdk.camera.plugin.result.ImageLoader;
import com.lanvitor.android.sdk.camera.server.RecognitionServer;

import org.junit.After;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * A recognition plugin sends the picture in its card frame to the recognition service and
 * the fields it reads show on the result screen, where they can be corrected before they go back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognitionPluginsTest {
    /**
     * The content of the QR code in the picture. The register date 20150301 should show as
     * 2015-03-01 on the result screen.
     */
    private static final String LICENCE = "{\"type\":\"drivingLicense\",\"vehiclePlateNumber\":\"浙A12345\",\"vehicleOwner\":\"张三\","
            + "\"vehicleUseCharacter\":\"非营运\",\"vehicleVinNumber\":\"LSVAM4187C2184847\",\"vehicleEngineNumber\":\"E1234567\","
            + "\"vehicleRegisterDate\":\"20150301\"}";
    private RecognitionServer server;
    private Activity caller;
    private final List<Map<String, Object>> results = new ArrayList<>();
    private final List<String> loadedImages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown.
        server = new RecognitionServer();
        CameraDevice.install();
        DefaultCameraSdk.initRecognizeBaseUrl(server.url(), new OkHttpClient());
        // Only records the requested URLs; nothing is loaded. The test expects one URL under the
        // server's /images/ path.
        CameraResultPlugin.init(new ImageLoader() {
            @Override
            public void loadImage(Context context, ImageView imageView, String imgUrl, int defaultResId, String token) {
                loadedImages.add(imgUrl);
            }
        });
        CameraRoutes.register();
        if (RouteModules.getPresent("kirinDrivingLicenseResult") == null) {
            BaseModule module = RouteModules.newEmptyModule("kirinDrivingLicenseResult");
            module.addMethod(new ActivityMethodInfo(module, false, DrivingLicenseResultActivity.class, ActivityMethodInfo.OPEN));
        }
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Every shot returns this picture of the licence code.
        CameraDevice.sPicture = pictureOfDocument(LICENCE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A 640x480 camera picture with the document's code in the middle.
     */
    private static byte[] pictureOfDocument(String code) throws Exception {
        // A 220x220 code centred in the 640x480 picture, with its top-left corner at (210, 130).
        // The UTF-8 hint is there because the content holds non-ASCII text.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 220, 220,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                picture.setPixel(320 - matrix.getWidth() / 2 + x, 240 - matrix.getHeight() / 2 + y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return jpeg.toByteArray();
    }

    private AndroidSdkCameraActivity shoot(String plugin, String resultProtocol) throws InterruptedException {
        Map<String, Object> params = new HashMap<>();
        params.put("plug", Arrays.asList(plugin));
        // resultProtocol goes in a map under the plugin's own key. With null, the plugin gets no
        // entry of its own.
        if (resultProtocol != null) {
            params.put(plugin, new HashMap<>(Collections.singletonMap("resultProtocol", resultProtocol)));
        }
        CameraRoutes.openCamera(caller, params, results);
        AndroidSdkCameraActivity camera = Robolectric.buildActivity(AndroidSdkCameraActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        CameraDevice.surfaceReady(camera, 1080, 1920);
        camera.findViewById(R.id.iv_take_picture).performClick();
        // The recognition runs on an io thread and answers on the main thread.
        for (int i = 0; i < 250 && shadowOf(camera).peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return camera;
    }

    @Test
    public void drivingLicenceFieldsShowOnTheResultScreenAndGoBackCorrected() throws Exception {
        AndroidSdkCameraActivity camera = shoot("drivingLicense", "sample://open/kirinDrivingLicenseResult");
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(DrivingLicenseResultActivity.class.getName(), intent.getComponent().getClassName());
        DrivingLicenseResultActivity screen = Robolectric.buildActivity(DrivingLicenseResultActivity.class, intent).setup().get();
        EditText plate = screen.findViewById(com.lanvitor.android.sdk.camera.plugin.result.R.id.et_car_number_input);
        assertEquals("浙A12345", plate.getText().toString());
        assertEquals("张三", ((TextView) screen.findViewById(com.lanvitor.android.sdk.camera.plugin.result.R.id.et_car_owner_name)).getText().toString());
        assertEquals("非营运", ((TextView) screen.findViewById(com.lanvitor.android.sdk.camera.plugin.result.R.id.tv_car_use_type)).getText().toString());
        assertEquals("2015-03-01", ((TextView) screen.findViewById(com.lanvitor.android.sdk.camera.plugin.result.R.id.tv_car_first_time_licence)).getText().toString());
        assertEquals(1, loadedImages.size());
        assertTrue(loadedImages.get(0).startsWith(server.url() + "/images/"));

        // The plate is edited so the test can check that the corrected value goes back, not the
        // recognised one.
        plate.setText("浙A12346");
        screen.findViewById(com.lanvitor.android.sdk.camera.plugin.result.R.id.tv_go_rec_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        Map<String, String> fields = (Map<String, String>) results.get(0).get("data");
        assertEquals("浙A12346", fields.get("vehiclePlateNumber"));
        // The use character comes back as its code: "2" for the value in LICENCE.
        assertEquals("2", fields.get("vehicleUseCode"));
        assertEquals("LSVAM4187C2184847", fields.get("vehicleVinNumber"));
        assertEquals("drivingLicense", results.get(0).get("plug"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aDocumentOfAnotherKindIsNotRecognisedAndTheCameraStaysOpen() throws Exception {
        // The bank card plugin gets the licence picture, so recognition fails with a toast. No
        // result comes back, and the camera stays open.
        AndroidSdkCameraActivity camera = shoot("bankCard", null);
        assertEquals("识别失败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString());
        assertTrue(results.isEmpty());
        assertFalse(camera.isFinishing());
    }
}
