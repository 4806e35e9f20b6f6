package com.lanvitor.android.sdk.fcprompt.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows a message as a toast.
 */
public class FCToast {

    /**
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     * @param gravity  0 for the default place, otherwise a Gravity value such as Gravity.CENTER
     */
    public static void toast(Context context, String message, int duration, int gravity) {
        // Any duration other than LENGTH_LONG, for example 5000, shows as short.
        Toast toast = Toast.makeText(context, message, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // With a gravity set, the toast sits exactly there, with no offset.
        if (gravity != 0) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
