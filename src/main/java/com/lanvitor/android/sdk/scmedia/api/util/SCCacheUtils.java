package com.lanvitor.android.sdk.scmedia.api.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.scmedia.utils.SCMediaLog;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

public class SCCacheUtils {

    public static void getCover(final Context context, final String videoUrl, final long captureTime, final ResultCallback<android.graphics.Bitmap> resultCallback) {
        // Encoding and formatting happen before the try, so a failure here reaches the caller
        // rather than the log; captureTime is written as a plain decimal number.
        String url = String.format(Locale.CHINA, "scc://getCover/scmedia_cache?videoUrl=%s&captureTime=%d", URLEncoder.encode(videoUrl), captureTime);
        try {
            Router.parse(url).call(context, new Callback() {
                @Override
                public void onResult(Map<String, Object> data) {
                    // A result map without "bitmap" passes null to the callback.
                    Bitmap bitmap = (Bitmap) data.get("bitmap");
                    resultCallback.onResultBack(bitmap);
                }
            });
        } catch (Exception e) {
            SCMediaLog.loge("scmedia-api", "getCover Route invoke error " + e.getMessage());
        }
    }

    public static void getSurplusSize(final Context context, final String videoUrl,  final ResultCallback<Long> resultCallback) {
        try {
            // Unlike getCover, the URL is built inside the try, so an encoding failure is logged
            // too.
            String url = String.format(Locale.CHINA, "scc://getSurplusSize/scmedia_cache?videoUrl=%s", URLEncoder.encode(videoUrl));
            Router.parse(url).call(context, new Callback() {
                @Override
                public void onResult(Map<String, Object> data) {
                    // The value must be stored as a Long, or this cast fails.
                    Long surplusSize = (Long) data.get("surplusSize");
                    resultCallback.onResultBack(surplusSize);
                }
            });
        } catch (Exception e) {
            SCMediaLog.loge("scmedia-api", "getSurplusSize Route invoke error " + e.getMessage());
        }
    }

    /**
     * Receives the single value read from the route's result map, which may be null.
     */
    public interface ResultCallback<T> {
        void onResultBack(T result);
    }
}
