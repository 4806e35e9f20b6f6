/*
 * A React root view that hides a separate loading view the first time a child is added to it, that
 * is, once React content attaches. setLoadedView must be called before that first child arrives.
 */
package com.lanvitor.android.sdk.naughty.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.react.ReactRootView;

public class SCFragmentReactRootView extends ReactRootView {

    /**
     * Set after the first child, so later additions leave the loading view alone.
     */
    private boolean isLoaded = false;

    private View mLoadedView;

    public SCFragmentReactRootView(Context context) {
        super(context);
    }

    public SCFragmentReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SCFragmentReactRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!isLoaded) {
            mLoadedView.setVisibility(GONE);
            isLoaded = true;
        }
    }

    public void setLoadedView(View view) {
        mLoadedView = view;
    }
}
