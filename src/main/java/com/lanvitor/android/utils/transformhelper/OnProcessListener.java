package com.lanvitor.android.utils.transformhelper;

import android.view.View;

/**
 * Both run on the main thread: onPreProcess with a result from the cache, onFinish when a
 * transform for the view's current item is done.
 */
public interface OnProcessListener<A, B> {
    void onPreProcess(View view, B result);

    /**
     * origin is the view's latest item, the one the result was made from.
     */
    void onFinish(View view, A origin, B result);
}
