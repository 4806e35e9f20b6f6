/*
 * Exercises the camera scanning plugins under Robolectric, with the CameraDevice and
 * NativeYuvImage shadows and native graphics. setUp resets the shadow cameras, registers the
 * camera routes, grants the camera permission and starts a plain caller activity. open() launches
 * the camera screen through CameraRoutes and delivers its preview surface. frameWithCode then
 * draws a QR code into an NV21 frame where the scan mask sits, CameraDevice.frame feeds it to the
 * open camera, and await polls until the worker's answer lands on the main thread. Results the
 * router hands back to the caller collect in results; the number-plate tests drive the result
 * screen directly and through a host route.
 */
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
import android.graphics.Rect;
import android.util.Base64;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvitor.android.router.core.BaseModule;
import com.lanvitor.android.router.core.MethodInfo;
import com.lanvitor.android.router.core.RouteIntent;
import com.lanvitor.android.router.core.RouteModules;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.camera.plugin.DefaultCameraSdk;
import com.lanvitor.android.sdk.camera.plugin.numplate.NumplateResultActivity;
import com.lanvitor.android.sdk.camera.plugin.vin.VINCameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.vin.VINResultActivity;
import com.lanvitor.android.sdk.camera.views.CameraMaskView;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scanning plugins read the code in a preview frame: the QR plugin returns its text; the VIN
 * plugin hands the VIN to its result screen, which checks it has 17 characters; the number-plate
 * result screen wants 7.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraDevice.class, NativeYuvImage.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanPluginsTest {
    // Matches the 640x360 preview size that the CameraDevice shadow offers first.
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;
    private Activity caller;
    // Receives each result map the camera flow hands back to the caller; the tests expect exactly
    // one.
    private final List<Map<String, Object>> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Resets the static shadow state (picture, open camera, camera infos), so no test sees the
        // camera left by an earlier one.
        CameraDevice.install();
        DefaultCameraSdk.initRecognizeBaseUrl(null, null);
        CameraRoutes.register();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A started caller lets the tests read the activities it launches through its shadow.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AndroidSdkCameraActivity open(Map<String, Object> params) {
        // openCamera records a start intent on the caller, and that intent builds the real camera
        // screen. The 1080x1920 surface makes the preview start, which sets the open camera that
        // CameraDevice.frame needs.
        CameraRoutes.openCamera(caller, params, results);
        AndroidSdkCameraActivity camera = Robolectric.buildActivity(AndroidSdkCameraActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        CameraDevice.surfaceReady(camera, 1080, 1920);
        return camera;
    }

    /**
     * A grey NV21 frame with a QR code of the text in the middle of the screen's scan frame (the
     * preview frame is the screen turned a quarter).
     */
    private static byte[] frameWithCode(Activity camera, String text, int size) throws Exception {
        CameraMaskView container = camera.findViewById(R.id.layout_custom_container);
        Rect mask = container.getMaskViewRect();
        // The frame is the screen turned a quarter, so the frame's 360-pixel height spans the
        // screen width. For example, a container 1080 wide gives a scale of 360/1080 = 1/3.
        float scale = HEIGHT * 1f / container.getWidth();
        // NV21 holds the 640x360 luma plane (230400 bytes) plus half as much interleaved chroma
        // (115200), 345600 bytes in all. 128 everywhere gives flat grey luma and neutral colour.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // Screen y maps to frame x, and screen x maps to frame HEIGHT minus x. For example, a mask
        // centred at screen x 540 with scale 1/3 gives frame row 360 - 180 = 180, and a 150-pixel
        // code then starts at row 105.
        int left = (int) ((mask.top + mask.bottom) / 2f * scale) - code.getWidth() / 2;
        int top = (int) (HEIGHT - (mask.left + mask.right) / 2f * scale) - code.getHeight() / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Only luma is written, row by row (row * WIDTH + column), with dark modules 0 and
                // light ones 255. The code must lie inside the 640x360 plane for these indexes to
                // stay in rows and in the array.
                nv21[(top + y) * WIDTH + left + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    /**
     * Preview frames are read on the camera's worker thread; waits for what it hands back.
     */
    private static void await(Activity activity) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds. It stops early once the screen is
        // finishing or has started another activity, and each round runs the main-thread work the
        // worker posted.
        for (int i = 0; i < 250 && !activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void qrCodeInAPreviewFrameIsReturned() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // The plug list chooses which plugin reads the frames; here only QRCode does.
        params.put("plug", Arrays.asList("QRCode"));
        AndroidSdkCameraActivity camera = open(params);
        CameraDevice.frame(frameWithCode(camera, "https://example.com/car/42", 150));
        await(camera);
        // A single result carries the decoded text under data.qrcodeResult together with the
        // plugin name, and the camera screen finishes after returning it.
        assertEquals(1, results.size());
        assertEquals("https://example.com/car/42", ((Map<String, String>) results.get(0).get("data")).get("qrcodeResult"));
        assertEquals("QRCode", results.get(0).get("plug"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void vinGoesToItsResultScreenWhichWantsSeventeenCharacters() throws Exception {
        // The host registers the VIN plugin and a route to its result screen, which the caller names.
        CameraPluginRegistry.register(VINCameraPluginFactory.PLUGIN_VIN, new VINCameraPluginFactory());
        // The module name and method "open" match the path in resultProtocol below. invoke reads
        // the context under the null key and passes the request code and the whole parameter map
        // on to the screen.
        BaseModule module = RouteModules.newEmptyModule("kirinVinResult");
        module.addMethod(new MethodInfo(module, VINResultActivity.VINResultRoute.class, false, void.class, "open",
                new MethodInfo.ParamInfo(Router.Param.RequestCode, int.class, false)) {
            @Override
            public Object invoke(Map<String, Object> params) {
                VINResultActivity.VINResultRoute.open((Context) params.get(null), (Integer) params.get(Router.Param.RequestCode), params);
                return void.class;
            }
        });
        Map<String, Object> vin = new HashMap<>();
        vin.put("resultProtocol", "sample://open/kirinVinResult");
        Map<String, Object> params = new HashMap<>();
        params.put("plug", Arrays.asList("VIN"));
        // The options map is keyed by the plugin name "VIN", which is how it carries the result
        // protocol for that plugin.
        params.put("VIN", vin);
        AndroidSdkCameraActivity camera = open(params);

        CameraDevice.frame(frameWithCode(camera, "LSVAM4187C2184847", 80));
        await(camera);
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(VINResultActivity.class.getName(), intent.getComponent().getClassName());
        VINResultActivity screen = Robolectric.buildActivity(VINResultActivity.class, intent).setup().get();
        EditText input = screen.findViewById(com.lanvitor.android.sdk.camera.plugin.vin.R.id.lib_scanguy_vin_confirm_et);
        // The scanned 17 characters appear each followed by a space, 34 characters in all.
        assertEquals("L S V A M 4 1 8 7 C 2 1 8 4 8 4 7 ", input.getText().toString());

        // Sixteen characters are refused with a toast, and the screen stays open.
        input.setText("LSVAM4187C218484");
        screen.findViewById(com.lanvitor.android.sdk.camera.plugin.vin.R.id.lib_scanguy_vin_confirm_btn).performClick();
        assertEquals("未满17位,请对照检查", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Seventeen characters are accepted. The last character differs from the scanned VIN, and
        // the result carries the edited value, after which both screens finish.
        input.setText("LSVAM4187C2184848");
        screen.findViewById(com.lanvitor.android.sdk.camera.plugin.vin.R.id.lib_scanguy_vin_confirm_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        assertEquals("LSVAM4187C2184848", ((Map<String, String>) results.get(0).get("data")).get("VINResult"));
        assertTrue(screen.isFinishing());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void numberPlateScreenWantsSevenCharacters() {
        // A blank 256x64 bitmap is compressed to JPEG at quality 90 and Base64-encoded without
        // line breaks, giving the screen an image to show.
        Bitmap plate = Bitmap.createBitmap(256, 64, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        plate.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Map<String, Object> data = new HashMap<>();
        data.put("result", "浙A12345");
        data.put("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        Map<String, Object> extra = new HashMap<>();
        extra.put("success", true);
        extra.put("data", data);
        // Opened directly rather than through the router, so this test checks only the length rule
        // and the screen closing.
        NumplateResultActivity.NumPlateResultRoute.open(caller, extra);
        NumplateResultActivity screen = Robolectric.buildActivity(NumplateResultActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        EditText input = screen.findViewById(com.lanvitor.android.sdk.camera.plugin.numplate.R.id.lib_scanguy_numplate_confirm_et);
        assertEquals("浙A12345", input.getText().toString());

        // "浙A 1234" has seven characters counting the space but is refused as under 7, so the
        // space is not counted. "浙A 12346" has seven besides its space and is accepted.
        input.setText("浙A 1234");
        screen.findViewById(com.lanvitor.android.sdk.camera.plugin.numplate.R.id.lib_scanguy_numplate_confirm_btn).performClick();
        assertEquals("未满7位,请对照检查", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        input.setText("浙A 12346");
        screen.findViewById(com.lanvitor.android.sdk.camera.plugin.numplate.R.id.lib_scanguy_numplate_confirm_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theConfirmedNumberPlateGoesBackToTheCaller() {
        // The host registers a route to the number-plate result screen, which the plugin's result
        // protocol names; the route hands the plugin's result on with the router's request code.
        BaseModule module = RouteModules.newEmptyModule("kirinNumplateResult");
        // This route passes the parameters on without reading the request code, unlike the VIN
        // route.
        module.addMethod(new MethodInfo(module, NumplateResultActivity.NumPlateResultRoute.class, false, void.class, "open",
                new MethodInfo.ParamInfo(Router.Param.RequestCode, int.class, false)) {
            @Override
            public Object invoke(Map<String, Object> params) {
                NumplateResultActivity.NumPlateResultRoute.open((Context) params.get(null), params);
                return void.class;
            }
        });
        Map<String, Object> data = new HashMap<>();
        data.put("result", "浙A12345");
        Map<String, Object> extra = new HashMap<>();
        extra.put("success", true);
        extra.put("data", data);
        // Router.parse resolves module "kirinNumplateResult", method "open", and results::add is
        // the callback that receives what the screen returns.
        Router.parse(RouteIntent.createWithParams("kirinNumplateResult", "open", extra)).call(caller, results::add);
        NumplateResultActivity screen = Robolectric.buildActivity(NumplateResultActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        EditText input = screen.findViewById(com.lanvitor.android.sdk.camera.plugin.numplate.R.id.lib_scanguy_numplate_confirm_et);

        input.setText("浙A 12346");
        screen.findViewById(com.lanvitor.android.sdk.camera.plugin.numplate.R.id.lib_scanguy_numplate_confirm_btn).performClick();
        assertEquals(1, results.size());
        // The returned plate has the space removed: the input "浙A 12346" comes back as "浙A12346".
        assertEquals("浙A12346", ((Map<String, String>) results.get(0).get("data")).get("NumPlateResult"));
        assertTrue(screen.isFinishing());
    }
}
