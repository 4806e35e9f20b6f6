/*
 * Builds the Intent that opens JarvisWebviewActivity, packing page options under the string keys
 * that the activity reads back. It then starts the activity either for a result or in a new task,
 * depending on the Context it is given.
 */
package com.lanvitor.android.jarvis.webview.connectors.initiator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvitor.android.jarvis.webview.core.JarvisWebviewActivity;
import com.lanvitor.android.jarvis.webview.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JarvisWebviewInitiator {

    public static class JarvisActivityPage {

        /**
         * Extra keys; JarvisWebviewActivity reads the same strings as literals, so renaming one
         * here breaks the match.
         */
        public static final String URL = "url";
        public static final String NAV = "nav";
        public static final String DATA = "data";
        public static final String BUNDLE_NAME = "bundleName";
        public static final String H5_POP_GESTURE_RECOGNIZER = "h5PopGestureRecognizer";
        public static final String REFRESH_ENABLE = "refreshEnable";
        public static final String REFRESH_PROTOCOL = "refreshProtocol";
        public static final String AUTO_PLAY = "autoPlay";
        public static final String NOTIFICATION = "notificationNames";

        public static void openJarvisWebviewActivity(final Context context,
                                                       final int callbackId,
                                                       String url,
                                                       HashMap nav,
                                                       Map data,
                                                        Boolean h5PopGestureRecognizer,
                                                        String bundleName,
                                                       Boolean refreshEnable,
                                                       String refreshProtocol,
                                                       Boolean autoPlay,
                                                       List<String> notificationNames) {
            Intent intent = new Intent(context, JarvisWebviewActivity.class);
            intent.putExtra(URL, url);
            intent.putExtra(NAV, nav);
            intent.putExtra(BUNDLE_NAME, bundleName);
            intent.putExtra(H5_POP_GESTURE_RECOGNIZER, h5PopGestureRecognizer);
            intent.putExtra(REFRESH_ENABLE, refreshEnable);
            intent.putExtra(REFRESH_PROTOCOL, refreshProtocol);
            intent.putExtra(AUTO_PLAY, autoPlay);
            if (notificationNames != null) {
                // putStringArrayListExtra needs an ArrayList, so any List is copied first; a null
                // list adds no extra at all.
                intent.putStringArrayListExtra(NOTIFICATION, new ArrayList<>(notificationNames));
            }
            if (data != null) {
                // The map travels as a Gson JSON string rather than as a Serializable map.
                intent.putExtra("Tower_h5_data", GsonUtil.getGson().toJson(data));
            }
            // The activity hands this id to its fragment and, unless it is -1, removes the Router
            // callback with it in onDestroy.
            intent.putExtra("__RouterId__", callbackId);
            // From an Activity the page is started for a result, which returns to the caller's
            // onActivityResult under request code 32767. Any other Context cannot receive a result
            // and needs FLAG_ACTIVITY_NEW_TASK to start an activity at all.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 32767);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

    }

}
