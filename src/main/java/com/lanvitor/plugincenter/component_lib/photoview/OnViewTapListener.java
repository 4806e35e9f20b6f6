package com.lanvitor.plugincenter.component_lib.photoview;

import android.view.View;

/**
 * Register this through PhotoView.setOnViewTapListener. It is called only after the detector rules
 * out a double tap.
 */
public interface OnViewTapListener {

    /**
     * A single tap on the view, at x, y in its coordinates.
     */
    void onViewTap(View view, float x, float y);
}
