package com.lanvitor.takephoto.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lanvitor.takephoto.ConfigManager;

/**
 * Tints the picker's marks with the configured theme colour.
 */
public class ImageColourUtils {

    public static Drawable colorDrawable(Drawable drawable) {
        if (drawable != null) {
            // mutate keeps the tint off other drawables that share this one's state. SRC_IN keeps
            // the drawable's shape and replaces its colour. parseColor throws on a colour string
            // it cannot read.
            drawable.mutate().setColorFilter(Color.parseColor(ConfigManager.getInstence().getColor()), PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    public static void tintDrawable(Drawable drawable, ImageView imageView) {
        // A null drawable leaves the ImageView as it was.
        if (drawable != null) {
            imageView.setImageDrawable(colorDrawable(drawable));
        }
    }
}
