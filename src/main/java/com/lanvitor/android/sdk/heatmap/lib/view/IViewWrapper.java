package com.lanvitor.android.sdk.heatmap.lib.view;

import android.view.View;

/**
 * A layout the heat map puts around a page's (or a fragment's) own view: it holds that view and
 * reports the touches that reach it.
 */
public interface IViewWrapper {

    void bindOriginView(View origin);

    void bindFragment(android.support.v4.app.Fragment fragment);

    void bindFragment(android.app.Fragment fragment);

    android.app.Fragment getBindFragment();

    android.support.v4.app.Fragment getBindFragmentV4();

    /**
     * The view of the bound fragment (the wrapped view), or null when no fragment is bound.
     */
    View getBindFragmentView();
}
