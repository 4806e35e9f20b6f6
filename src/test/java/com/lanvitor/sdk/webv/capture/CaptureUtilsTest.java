package com.lanvitor.sdk.webv.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The capture as the Jarvis web view's SCCWebImageCapture bridge makes it: a region of the page to a JPEG file.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureUtilsTest {

  @Test public void capturesARegionOfThePageToAFile() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    WebView page = new WebView(activity);
    // A solid colour, so a pixel of the saved file can be checked.
    page.setBackground(new ColorDrawable(Color.RED));
    activity.setContentView(page);
    // The page is 480 x 800; its regions are measured against that.
    frame(page, 480, 800);

    // The arguments are x, y, width and height: a 100 x 50 region from (10, 20).
    Bitmap region = CaptureUtils.getWebViewCapture(page, 10, 20, 100, 50);
    assertEquals(100, region.getWidth());
    assertEquals(50, region.getHeight());
    String path = new BitmapUtils(activity).savePicture(region);
    File file = new File(path);
    assertTrue(file.getParentFile().getName().equals("Captures") && file.length() > 0);
    Bitmap saved = BitmapFactory.decodeFile(path);
    assertEquals(100, saved.getWidth());
    assertEquals(50, saved.getHeight());
    // JPEG is lossy, so the colour is checked within margins.
    int pixel = saved.getPixel(50, 25);
    assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 50); // the page's red

    // A width or height of 0 runs to the page's edge: 480 - 400 = 80 wide and 800 - 700 = 100
    // high.
    Bitmap rest = CaptureUtils.getWebViewCapture(page, 400, 700, 0, 0); // 0: to the page's edge
    assertEquals(80, rest.getWidth());
    assertEquals(100, rest.getHeight());
    // x = 480 lies on the right edge, leaving no region.
    assertNull("outside the page", CaptureUtils.getWebViewCapture(page, 480, 0, 10, 10));
  }

  /** A WebView hands its frame to the browser engine, which Robolectric does not have: its bounds are set here. */
  private static void frame(View view, int width, int height) throws Exception {
    // With mLeft and mTop left at 0, setting mRight and mBottom gives the view width x height
    // without a layout pass.
    for (String name : new String[]{"mRight", "mBottom"}) {
      Field field = View.class.getDeclaredField(name);
      field.setAccessible(true);
      field.setInt(view, name.equals("mRight") ? width : height);
    }
  }
}
