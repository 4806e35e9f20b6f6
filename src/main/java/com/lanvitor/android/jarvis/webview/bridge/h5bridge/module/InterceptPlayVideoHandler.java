/*
 * Decides whether the web page may play a video, asking the user first when the device is not on
 * Wi-Fi. On Wi-Fi, or once the user has agreed, it answers "0" at once. Otherwise the answer waits
 * for an alert dialog, and the result is set only when one of its two buttons is pressed. Consent
 * is kept in an instance field, so it lasts as long as this handler object does.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.module;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.lanvitor.android.jarvis.webview.R;
import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewSystemsHandler;
import com.lanvitor.android.jarvis.webview.bridge.model.JarvisWebviewData;
import com.lanvitor.android.jarvis.webview.bridge.util.NetUtil;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放视频拦截
 *
 */
class InterceptPlayVideoHandler extends JarvisWebviewSystemsHandler {

    private static final String RESULT = "result";
    /**
     * Set only by the confirm button and never reset. Because the bridge caches one handler, a
     * single approval skips the dialog for later requests.
     */
    private boolean isAllowedPlayVideo = false;

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void dealEvent(final JarvisWebviewFragment jarvisWebviewFragment, final JarvisWebviewData<Map, Map> jarvisWebviewData) {
        final FragmentActivity activity = jarvisWebviewFragment.getActivity();
        if (activity == null) {
            return;
        }

        boolean isWifi = NetUtil.getNetworkType(activity) == NetUtil.NetworkType.NETWORK_WIFI;
        final Map result = new HashMap(2);
        // Example: on mobile data before any approval this is false, so the dialog is shown and
        // nothing is returned yet.
        if (isWifi || isAllowedPlayVideo) {
            result.put(RESULT, "0");
            jarvisWebviewData.setResult(result);
        } else {
            new AlertDialog
                    .Builder(activity)
                    .setMessage(R.string.jarvis_webview_play_video_alert)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining answers "1" and leaves the consent flag unchanged, so the
                            // next request asks again.
                            result.put(RESULT, "1");
                            jarvisWebviewData.setResult(result);
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.put(RESULT, "0");
                            isAllowedPlayVideo = true;
                            jarvisWebviewData.setResult(result);
                            dialog.dismiss();
                        }
                    }).show();
        }
    }
}
