package com.lanvitor.sdk.webv.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

/**
 * Captures a region of a WebView as it shows now.
 */
public class CaptureUtils {

    /**
     * x, y, width and height are pixels of the view's visible area; a width or height of 0 takes the rest of the
     * view from x or y. Returns null when the region is empty or the bitmap cannot be made.
     */
    public static Bitmap getWebViewCapture(WebView webView, int x, int y, int width, int height) {
        int viewWidth = webView.getWidth();
        int viewHeight = webView.getHeight();
        // Clamp the origin into the view first, so the space left below is never negative.
        x = Math.max(0, Math.min(x, viewWidth));
        y = Math.max(0, Math.min(y, viewHeight));
        // View 1080 wide, x 900, width 500: only 180 fit, so width becomes 180.
        width = width <= 0 ? viewWidth - x : Math.min(width, viewWidth - x);
        height = height <= 0 ? viewHeight - y : Math.min(height, viewHeight - y);
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Also shifts by the scroll offset, since draw paints content at scrolled coordinates.
            canvas.translate(-x - webView.getScrollX(), -y - webView.getScrollY());
            webView.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
