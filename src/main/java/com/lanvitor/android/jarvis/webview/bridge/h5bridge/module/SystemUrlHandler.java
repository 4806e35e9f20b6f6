/*
 * Opens a URL, taken from the request's "url" entry, outside the web view with an ACTION_VIEW
 * intent, so the system chooses which app handles it. No result is set on the bridge data, so the
 * page gets no reply from this handler.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewSystemsHandler;
import com.lanvitor.android.jarvis.webview.bridge.model.JarvisWebviewData;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.LogUtil;
import com.lanvitor.android.h5.utils.MapUtil;

import java.util.Map;

/**
 *
 * 系统浏览器打开链接
 */
class SystemUrlHandler extends JarvisWebviewSystemsHandler {

    private static final String URL = "url";

    @SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
    @Override
    public void dealEvent(JarvisWebviewFragment jarvisWebviewFragment, JarvisWebviewData<Map, Map> jarvisWebviewData) {
        // The whole body is inside the try, so a failure in any step, including startActivity
        // finding no app for the URI, is logged and swallowed.
        try {
            Activity activity = jarvisWebviewFragment.getActivity();
            if (activity == null) {
                return;
            }

            Map data = jarvisWebviewData.getData();
            // A missing "url" key gives an empty string, which is still parsed and launched.
            String url = MapUtil.optString(data, URL, "");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.instance().e("SystemUrlHandler->dealEvent", e.getMessage());
        }
    }
}
