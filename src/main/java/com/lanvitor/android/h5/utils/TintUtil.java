/*
 * Applies one color to views: the text color and compound drawables of text views, and the
 * drawable of image views. It works on a single view, across a whole view tree, or on images
 * loaded from a resource or by Glide from a URL. Drawables are wrapped with DrawableCompat before
 * tinting. Only the two loadImageWithTint methods skip colors that are not fully opaque.
 */
package com.lanvitor.android.h5.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

public final class TintUtil {

    public static void setChildrenTint(ViewGroup root, @ColorInt int color) {
        // The walk visits root itself first; a failure on one view is printed and the remaining
        // views are still tinted.
        for (View child : ViewIterable.create(root)) {
            try {
                setViewTint(child, color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setViewTint(View v, @ColorInt int color) {
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            textView.setTextColor(color);
            Drawable[] drawables = textView.getCompoundDrawables();
            for (int i = 0; i < drawables.length; ++i) {
                if (drawables[i] == null) {
                    continue;
                }
                // The wrapped drawables replace the array entries so they, not the originals, are
                // set back on the view; the entries are in left, top, right, bottom order.
                drawables[i] = DrawableCompat.wrap(drawables[i]);
                DrawableCompat.setTint(drawables[i], color);
            }
            // Setting them again with intrinsic bounds gives each wrapped drawable its natural
            // size, and null entries stay empty.
            textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        } else if (v instanceof ImageView) {
            ImageView img = (ImageView) v;
            if (img.getDrawable() != null) {
                Drawable drawable = DrawableCompat.wrap(img.getDrawable());
                // The wrapper is set on the view before tinting, so the view shows the tinted
                // wrapper.
                img.setImageDrawable(drawable);
                DrawableCompat.setTint(drawable, color);
            }
        }
    }

    public static void loadImageWithTint(ImageView imgView, @DrawableRes int drawable, @ColorInt int color) {
        final Drawable drawableToTint = DrawableCompat.wrap(ContextCompat.getDrawable(imgView.getContext(), drawable));
        imgView.setImageDrawable(drawableToTint);
        if (isValidTintColor(color)) {
            DrawableCompat.setTint(drawableToTint, color);
        }
    }

    public static void loadImageWithTint(ImageView imgView, String url, final @ColorInt int color) {
        Glide.with(imgView.getContext())
                .asBitmap()
                .load(url)
                .listener(new SetTintListener(color))
                .into(imgView);
    }

    private TintUtil() {
        // Throws even when reached by reflection, so the class is used only through its static
        // methods.
        throw new UnsupportedOperationException();
    }

    // Only fully opaque colors are applied as tint
    private static boolean isValidTintColor(@ColorInt int color) {
        // For example 0xFF2196F3 has alpha 0xFF and passes, while 0x802196F3 has alpha 0x80 and is
        // skipped; the mask removes the sign bits that the arithmetic shift copies in.
        return ((color >> 24) & 0xff) == 0xff;
    }

    private static final class SetTintListener implements RequestListener<Bitmap> {

        @ColorInt private final int mTintColor;

        public SetTintListener(@ColorInt int tintColor) {
            mTintColor = tintColor;
        }

        @Override
        public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            // Returning false lets Glide handle the failure as it normally would.
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
            if (target instanceof ImageViewTarget) {
                ImageViewTarget imageViewTaget = (ImageViewTarget)target;
                Drawable drawableToTint = DrawableCompat.wrap(new BitmapDrawable(imageViewTaget.getView().getResources(), bitmap));
                imageViewTaget.setDrawable(drawableToTint);
                if (isValidTintColor(mTintColor)) {
                    DrawableCompat.setTint(drawableToTint, mTintColor);
                }
                // Returning true tells Glide the target is handled, so Glide does not replace the
                // tinted drawable with the plain bitmap.
                return true;
            }
            // For any other kind of target, Glide shows the bitmap without tint.
            return false;
        }
    }

}
