package com.lanvitor.watchdog.service.util;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel. 3 dip at density 1.5 is 4.5,
        // which gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
