package com.lanvitor.android.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatViewInflater;

/**
 * The view inflater of the themes of androidx AppCompat screens (theme attribute viewInflaterClass). The app
 * carries support library 28 and androidx together, and their AppCompat frame layouts share
 * names: the support library's android.support.v7.widget and v4.widget tags are made as the androidx
 * widgets of the same name.
 */
public class SupportTagViewInflater extends AppCompatViewInflater {
    private static final String[][] PACKAGES = {
            {"android.support.v7.widget.", "androidx.appcompat.widget."},
            {"android.support.v4.widget.", "androidx.core.widget."},
    };

    @Override
    protected View createView(Context context, String name, AttributeSet attrs) {
        for (String[] pair : PACKAGES) {
            if (name.startsWith(pair[0])) {
                try {
                    // "android.support.v7.widget.Toolbar" becomes
                    // "androidx.appcompat.widget.Toolbar", built with the (Context, AttributeSet)
                    // constructor that inflation uses.
                    return (View) Class.forName(pair[1] + name.substring(pair[0].length()))
                            .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        // Null leaves the tag to the inflater's default creation.
        return null;
    }
}
