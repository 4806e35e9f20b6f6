/*
 * JavaScript bridge that captures a rectangle of the page's WebView as an image and reports where
 * it was saved. Missing coordinates default to zero and the delay defaults to 200 ms. After the
 * delay, the rectangle is scaled from density-independent units to pixels, captured and saved. The
 * callback then gets a map holding success 1 and a file URI, or success 0 and a message.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.image;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.model.WebImageCaptureItem;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.core.widget.webview.JarvisWebview;
import com.lanvitor.android.jarvis.webview.util.FragmentUtil;
import com.lanvitor.sdk.webv.capture.BitmapUtils;
import com.lanvitor.sdk.webv.capture.CaptureUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebImageCaptureBridge extends JarvisWebviewJsBridge<WebImageCaptureItem,
    Map<String, Object>> {

  public static final String BRIDGE_SCCWebImageCapture = "SCCWebImageCapture";


  @Override
  public void onTriggered(JarvisWebviewFragment fragment, String bridgeName,
                          WebImageCaptureItem params,
                          final JsToNativeCallBack<Map<String, Object>> callBack) {
    // A fragment that is not alive returns without calling back, so the page gets no reply.
    if (!FragmentUtil.isFragmentAlive(fragment)) {
			return;
		}
    // p is the same object as params, so the defaults below are written into the caller's item.
    final WebImageCaptureItem p = params;

    if (p.x == null) {
      p.x = 0f;
    }
    if (p.y == null) {
      p.y = 0f;
    }
    if (p.width == null) {
      p.width = 0f;
    }
    if (p.height == null) {
      p.height = 0f;
    }
    if (p.delay == null) {
      p.delay = 200;
    }

    // The sleep blocks whichever thread called onTriggered. A zero or negative delay skips the
    // sleep.
    if (p.delay > 0) {
      try {
        Thread.sleep(p.delay);
      } catch (Throwable throwable) {
        throwable.printStackTrace();
      }
    }

    Map<String, Object> resultMap = new HashMap<>();

    final JarvisWebview webview = fragment.getWebView();
    // A missing WebView still produces a reply, with success 0.
    if (webview == null) {
      resultMap.put("success", 0);
      resultMap.put("message", "WebView为空");
    } else {
      final DisplayMetrics metrics = webview.getContext().getResources().getDisplayMetrics();

      Log.i(BRIDGE_SCCWebImageCapture, "DensityDpi: " + metrics.density + ", X: " + p.x +
          ", Y: " + p.y + ", Width: " + p.width + ", Height: " + p.height);

      // Converts to pixels: at density 3, x 10 and width 120 become 30 and 360.
      p.x = p.x * metrics.density;
      p.y = p.y * metrics.density;
      p.width = p.width * metrics.density;
      p.height = p.height * metrics.density;

      // Non-integer densities: shift the capture area down by one pixel
      if (metrics.density % 1 != 0) {
        // Example at density 2.75: y 10 becomes 27.5 and then 28.5, and height 100 becomes 275 and
        // then 274.
        p.y = p.y + 1;
        p.height = p.height - 1;
      }

			Log.i(BRIDGE_SCCWebImageCapture, metrics.toString());
			Log.i(BRIDGE_SCCWebImageCapture, "DensityDpi: " + metrics.density + ", X: " + p.x +
			    ", Y: " + p.y + ", Width: " + p.width + ", Height: " + p.height);
			Log.i(BRIDGE_SCCWebImageCapture, "DensityDpi: " + metrics.density + ", X: " +
			        p.x.intValue() +
			    ", Y: " + p.y.intValue() + ", Width: " + p.width.intValue() +
			        ", Height: " + p.height.intValue());
			// intValue truncates toward zero, so 28.5 is passed as 28.
			Bitmap bitmap = CaptureUtils
			        .getWebViewCapture(webview, p.x.intValue(), p.y.intValue(),
              p.width.intValue(), p.height.intValue());

      if (bitmap == null) {
        resultMap.put("success", 0);
        resultMap.put("message", "截图失败");
      } else {
			String mes = "Width: " + bitmap.getWidth() + ", Height: " + bitmap.getHeight() +
            ", Size: " + bitmap.getByteCount();
        // The path returned by savePicture is assumed non-null, since it goes straight into new
        // File below.
        String filePath = new BitmapUtils(webview.getContext()).savePicture(bitmap);

			Log.i(BRIDGE_SCCWebImageCapture, "FilePath = " + filePath + ", " + mes);
        resultMap.put("success", 1);
        // Stored as a java.net.URI, which JsToNativeCallBack serializes with the rest of the map
        // through Gson.
        resultMap.put("filePath", new File(filePath).toURI());

      }
    }

    // Every path past the alive check ends here exactly once, with either success 0 and a message
    // or success 1 and filePath.
    callBack.callBack(resultMap);
  }

  @Override
  public String nameOfBridge() {
    return BRIDGE_SCCWebImageCapture;
  }
}
