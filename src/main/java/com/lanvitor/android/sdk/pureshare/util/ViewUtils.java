package com.lanvitor.android.sdk.pureshare.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;

public class ViewUtils {

    /**
     * For example, 8 dp at density 2 gives 16 px.
     */
    public static float pxFromDp(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Lets the view take touches in the given area of its parent; a null area removes that.
     */
    public static void enableTouchDelegate(View view, Rect area) {
        // A parent holds one TouchDelegate, so this replaces any set for another child.
        if (view.getParent() instanceof View) {
            ((View) view.getParent()).setTouchDelegate(area == null ? null : new TouchDelegate(area, view));
        }
    }
}
