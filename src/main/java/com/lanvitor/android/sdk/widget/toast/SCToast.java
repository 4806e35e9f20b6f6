package com.lanvitor.android.sdk.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages. Type "done" marks a finished action with a check mark; duration is in milliseconds (the
 * Toast.LENGTH_ constants are taken as they are).
 */
public class SCToast {

    public static void toast(Context context, String type, String content, int duration) {
        String text = "done".equals(type) ? "✓ " + content : content;
        // A duration over two seconds, or the LENGTH_LONG constant 1, gives a long toast. Anything
        // else, including LENGTH_SHORT (0), gives a short one.
        Toast.makeText(context, text, duration > 2000 || duration == Toast.LENGTH_LONG
                ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
