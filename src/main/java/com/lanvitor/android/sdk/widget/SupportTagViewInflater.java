package com.lanvitor.android.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatViewInflater;

/**
 * The view inflater of the themes of androidx AppCompat screens (theme attribute viewInflaterClass). The app
 * carries support library 28 and androidx together, and their AppCompat frame layouts share names, so the
 * support library's copy of a frame layout may be the one an androidx screen inflates: its
 * android.support.v7.widget tags are made as the androidx widgets of the same name.
 */
public class SupportTagViewInflater extends AppCompatViewInflater {
    private static final String SUPPORT_WIDGET = "android.support.v7.widget.";

    @Override
    protected View createView(Context context, String name, AttributeSet attrs) {
        if (!name.startsWith(SUPPORT_WIDGET)) {
            return null;
        }
        try {
            return (View) Class.forName("androidx.appcompat.widget." + name.substring(SUPPORT_WIDGET.length()))
                    .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
        } catch (Exception e) {
            return null;
        }
    }
}
