/*
 * Handles the SCCWebImageCapture route: it crops a region of the current WebView into a Bitmap,
 * saves it as a JPEG through BitmapUtils and answers through Router.invokeCallback with the given
 * callbackId. The region arrives in density-independent units and is scaled to pixels; missing
 * values default to 0, and the delay defaults to 200 ms. Every exit path puts "success" (1 or 0)
 * in the result, plus either "filePath" as a file URI or an error "message".
 */
package com.lanvitor.sdk.webv.capture.router;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.sdk.webv.capture.BitmapUtils;
import com.lanvitor.sdk.webv.capture.CaptureTowerPlugin;
import com.lanvitor.sdk.webv.capture.CaptureUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CaptureImageRouter {

    public static void openSCCWebImageCapture(int callbackId, Float x, Float y, Float width, Float height, Integer delay) {
        if (x == null) x = 0.0f;
        if (y == null) y = 0.0f;
        if (width == null) width = 0.0f;
        if (height == null) height = 0.0f;
        if (delay == null) delay = 200;

        // Thread.sleep blocks whichever thread invoked the route; a zero or negative delay skips
        // the wait.
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        Map<String, Object> resultMap = new HashMap<>();

        WebView webView = CaptureTowerPlugin.getCurrentWebView();

        if (webView == null) {
            resultMap.put("success", 0);
            resultMap.put("message", "WebView为空");
            Router.invokeCallback(callbackId, resultMap);
            return;
        }

        Resources resources = webView.getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        Log.i("SCCWebImageCapture", "DensityDpi: " + dm.density + ", X: " + x + ", Y: " + y + ", Width: " + width + ", Height: " + height);

        Float size = dm.density;
        // Scaling converts density-independent units to pixels, for example x = 10 at density 2.75
        // becomes 27.5, which intValue later truncates to 27.
        x = x * size;
        y = y * size;
        width = width * size;
        height = height * size;

        // 非整数密度时向下偏移一个像素，避免截到上边缘
        if (dm.density % 1 != 0) {
            y = y + 1;
            height = height - 1;
        }

        Log.i("SCCWebImageCapture", dm.toString());
        Log.i("SCCWebImageCapture", "DensityDpi: " + dm.density + ", X: " + x + ", Y: " + y + ", Width: " + width + ", Height: " + height);
        Log.i("SCCWebImageCapture", "DensityDpi: " + dm.density + ", X: " + x.intValue() + ", Y: " + y.intValue() + ", Width: " + width.intValue() + ", Height: " + height.intValue());

        // intValue() truncates toward zero, so fractional pixels are dropped from every coordinate
        // and size.
        Bitmap bitmap = CaptureUtils.getWebViewCapture(webView, x.intValue(), y.intValue(), width.intValue(), height.intValue());

        if (bitmap == null) {
            resultMap.put("success", 0);
            resultMap.put("message", "截图失败");
            Router.invokeCallback(callbackId, resultMap);
            return;
        }

        // The size text is built before saving because savePicture recycles the bitmap.
        String getInfo = "Width: " + bitmap.getWidth() + ", Height: " + bitmap.getHeight() + ", Size: " + bitmap.getByteCount();

        BitmapUtils bitmapUtils = new BitmapUtils(webView.getContext());
        String filePath = bitmapUtils.savePicture(bitmap);

        Log.i("SCCWebImageCapture", "FilePath = " + filePath + ", " + getInfo);

        resultMap.put("success", 1);
        // toURI() yields a "file:" URI for the absolute path that BitmapUtils returned.
        resultMap.put("filePath", new File(filePath).toURI());
        Router.invokeCallback(callbackId, resultMap);
    }
}
