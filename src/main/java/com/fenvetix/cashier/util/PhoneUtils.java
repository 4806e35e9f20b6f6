package com.fenvetix.cashier.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Calls the service line through the phone's dialer.
 */
public class PhoneUtils {
    private PhoneUtils() {
    }

    /** Closes the keyboard before the dialer comes up. */
    public static void prepareCall(Activity activity) {
        ActivityHelper.hideSoftInput(activity);
    }

    /** Opens the dialer with the number; the user places the call. */
    public static void call(Activity activity, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CommonUtils2.removeBlank(number)));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            CommonUtils2.logException(e);
        }
    }
}
