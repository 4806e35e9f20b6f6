/*
 * Copies text sent from the web page to the system clipboard and reports the outcome in the bridge
 * data's result map: "0" when the clip was set and "1" when setting it threw.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.module;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewSystemsHandler;
import com.lanvitor.android.jarvis.webview.bridge.model.JarvisWebviewData;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.LogUtil;
import com.lanvitor.android.h5.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 拷贝
 *
 */
class CopyHandler extends JarvisWebviewSystemsHandler {

    private static final String CONTENT = "content";
    private static final String RESULT = "result";

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void dealEvent(JarvisWebviewFragment fragment, JarvisWebviewData<Map, Map> jarvisWebviewData) {
        Activity activity = fragment.getActivity();
        // With no host activity there is no clipboard service to reach, so the call ends without
        // setting any result.
        if (activity == null) {
            return;
        }

        // A missing "content" key falls back to an empty string, so an empty clip is still
        // written.
        String copyMsg = MapUtil.optString(jarvisWebviewData.getData(), CONTENT, "");
        Map result = new HashMap(1);
        try {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // A null service also ends the call before a result is set, unlike the exception path
            // below.
            if (clipboard == null) {
                return;
            }

            // The clip label is null; only the text matters to the page.
            ClipData clip = ClipData.newPlainText(null, copyMsg);
            clipboard.setPrimaryClip(clip);

            result.put(RESULT, "0");
        } catch (Exception e) {
            LogUtil.instance().e("CopyHandler->dealEvent", e.getMessage());
            result.put(RESULT, "1");
        }

        jarvisWebviewData.setResult(result);
    }
}
