/*
 * Small view and display helpers: tinting a separate copy of a drawable, reading the screen width,
 * measuring a view's unconstrained width, and converting dp to pixels with the system display
 * density.
 */
package com.lanvitor.android.jarvis.webview.navigation.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.core.graphics.drawable.DrawableCompat;

public class ScreenUtil {
    public static Drawable getTintDrawable(Drawable drawable, int color) {
        // A new drawable from the constant state gets its own copy, so mutate and tint do not
        // reach other drawables that share the state. Without a constant state, the original is
        // wrapped and mutated.
        Drawable.ConstantState state = drawable.getConstantState();
        Drawable mutableDrawable = DrawableCompat.wrap(state == null ? drawable : state.newDrawable()).mutate();
        mutableDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        DrawableCompat.setTint(mutableDrawable, color);
        return mutableDrawable;
    }

    /**
     * 获取屏幕的宽
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = null;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        // Returns 0 when no WindowManager is available.
        if (manager != null) {
            manager.getDefaultDisplay().getMetrics(displayMetrics);
        } else {
            return 0;
        }
        return displayMetrics.widthPixels;
    }

    public static int getViewWidth(View v) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Runs a real measure pass on v with UNSPECIFIED in both directions, so the result is the
        // width the view wants when nothing limits it.
        v.measure(w, h);
        return v.getMeasuredWidth();
    }


    /**
     * dp转像素
     *
     * @param dp dp值
     * @return 像素px
     */
    public static float dp2px(float dp) {
        // Adds 0.5 but never truncates, so the float result is half a pixel above dp times
        // density: 24 dp at density 2 gives 48.5, and 0 dp gives 0.5.
        return dp * Resources.getSystem().getDisplayMetrics().density + 0.5F;
    }

    /**
     * dp转像素，结果取整
     *
     * @param dp dp值
     * @return 像素px
     */
    public static int dp2pxInt(float dp) {
        // The 0.5 is added before rounding, so 24 dp at density 2 gives round(48.5) = 49, and 0 dp
        // gives round(0.5) = 1.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

}
