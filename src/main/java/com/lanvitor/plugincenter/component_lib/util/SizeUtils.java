package com.lanvitor.plugincenter.component_lib.util;

import android.content.Context;

public class SizeUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to nearest: 3dp at density 1.5 is 4.5, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
