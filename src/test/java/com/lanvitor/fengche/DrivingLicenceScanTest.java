package com.lanvitor.fengche;

import static com.lanvitor.fengche.FengcheHost.clickText;
import static com.lanvitor.fengche.FengcheHost.findText;
import static com.lanvitor.fengche.FengcheHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.network.NetworkSdk;
import com.lanvitor.fengche.android.sdk.scanlicence.R;
import com.lanvitor.fengche.android.sdk.scanlicence.ScanLicenceManager;
import com.lanvitor.fengche.android.sdk.scanlicence.server.RecognizeServer;
import com.lanvitor.fengche.android.sdk.scanlicence.ui.result.ScanResultActivity;
import com.lanvitor.scandrivinglicenselib.ScanActivity;
import com.lanvitor.scandrivinglicenselib.ScanLibSdk;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The route DrivingLicenseOCR/open (with ScanLibSdk set up as App does) photographs the
 * licence, uploads the photo, has it recognised and shows the fields; the confirmed fields answer
 * the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2", shadows = PictureCamera.class)
public class DrivingLicenceScanTest {
  /**
   * Static: one recognition server serves all tests and is created on the first scan.
   */
  private static RecognizeServer server;

  /**
   * The licence fields as JSON. The photo carries them as a QR code, and the result screen is
   * expected to show these values.
   */
  private static final String LICENCE = "{\"vehiclePlateNumber\":\"浙A12345\",\"vehicleVinNumber\":\"LFV3A28K8L3000001\","
      + "\"vehicleOwner\":\"张三\",\"vehicleEngineNumber\":\"DKX123456\",\"vehicleUseCharacter\":\"非营运\","
      + "\"vehicleUseCode\":\"1\",\"vehicleModel\":\"一汽-大众奥迪FV7201BBCBG\",\"vehicleRegisterDate\":\"2020-08-01\","
      + "\"vehicleIssueDate\":\"2020-08-01\",\"vehicleType\":\"小型轿车\"}";

  /** A photo of a document, 640 x 940 like the screen, with the text as a QR code in the middle. */
  private static byte[] photo(String text) throws WriterException, IOException {
    BufferedImage image = new BufferedImage(640, 940, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 640; x++) {
      for (int y = 0; y < 940; y++) {
        image.setRGB(x, y, 0xF0F0F0);
      }
    }
    // With null text the photo stays blank: the no-licence case.
    if (text != null) {
      BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
          Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
      for (int x = 0; x < 300; x++) {
        for (int y = 0; y < 300; y++) {
          // The 300 x 300 code is centred: (640 - 300) / 2 = 170 and (940 - 300) / 2 = 320.
          image.setRGB(170 + x, 320 + y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "jpg", out);
    return out.toByteArray();
  }

  /** Opens the route as the app's code does and takes the photo; returns the scan screen. */
  private ScanActivity scan(Activity caller, String licence, List<Map<String, Object>> results) throws Exception {
    if (server == null) {
      server = new RecognizeServer();
    }
    ScanLibSdk.init(NetworkSdk.getOkHttpClient());
    // Only the recognition URL changes; the client and listener are the manager's own.
    ScanLicenceManager.init(ScanLicenceManager.getOkHttpClient(), server.url(), ScanLicenceManager.getModelConnectListener());
    PictureCamera.picture = photo(licence);
    // Reset so the wait below sees this screen's preview start, not one left from an earlier scan.
    PictureCamera.previewing = false;
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    back.orientation = 90;
    // A back-facing camera is registered as id 0, with orientation 90.
    ShadowCamera.addCameraInfo(0, back);
    Router.parse("dfc://open/DrivingLicenseOCR").call(caller, results::add);
    // The route only records the started intent, so the scan screen is built by hand from it.
    Intent started = shadowOf(caller).getNextStartedActivity();
    ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, started).setup();
    final ScanActivity screen = controller.get();
    waitFor(() -> PictureCamera.previewing);
    screen.findViewById(R.id.scan_take_photo_btn).performClick();
    waitFor(() -> {
      ShadowActivity.IntentForResult next = shadowOf(screen).peekNextStartedActivityForResult();
      // Activities other than the result screen are dropped from the queue, so the next one taken
      // is ScanResultActivity.
      if (next != null && !next.intent.getComponent().getClassName().equals(ScanResultActivity.class.getName())) {
        shadowOf(screen).getNextStartedActivityForResult();
        return false;
      }
      return next != null;
    });
    return screen;
  }

  @Test public void routeScansRecognisesAndAnswersTheCaller() throws Exception {
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    List<Map<String, Object>> results = new ArrayList<>();
    ScanActivity screen = scan(caller, LICENCE, results);
    ShadowActivity.IntentForResult shown = shadowOf(screen).getNextStartedActivityForResult();
    // The result screen is built from the intent the scan screen started for its result.
    ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, shown.intent).setup().get();
    assertEquals("浙A12345", ((EditText) result.findViewById(R.id.scan_result_plate)).getText().toString());
    assertEquals("LFV3A28K8L3000001", ((EditText) result.findViewById(R.id.scan_result_vin)).getText().toString());
    assertNotNull(findText(result.getWindow().getDecorView(), "非营运"));

    // The owner's name is corrected before confirming.
    ((EditText) result.findViewById(R.id.scan_result_owner)).setText("张三丰");
    clickText(result.getWindow().getDecorView(), "下一步");
    assertEquals(1, results.size());
    assertEquals("LFV3A28K8L3000001", results.get(0).get("vehicleVinNumber"));
    assertEquals("张三丰", results.get(0).get("vehicleOwner"));
    // The uploaded photo is referenced under the server's objects/ path.
    assertTrue(((String) results.get(0).get("remoteUri")).startsWith(server.url() + "objects/"));

    // The result screen's OK answer is handed back, and the scan screen then finishes.
    shadowOf(screen).receiveResult(shown.intent, Activity.RESULT_OK, shadowOf(result).getResultIntent());
    assertTrue(screen.isFinishing());
  }

  @Test public void aPhotoWithoutALicenceOffersAnotherPhoto() throws Exception {
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    List<Map<String, Object>> results = new ArrayList<>();
    ScanActivity screen = scan(caller, null, results);
    Intent shown = shadowOf(screen).getNextStartedActivityForResult().intent;
    ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, shown).setup().get();
    assertNotNull(findText(result.getWindow().getDecorView(), "未识别到行驶证"));
    clickText(result.getWindow().getDecorView(), "重新拍摄");
    // Retaking answers RESULT_CANCELED and hands nothing to the caller.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
    assertTrue(results.isEmpty());
  }
}
