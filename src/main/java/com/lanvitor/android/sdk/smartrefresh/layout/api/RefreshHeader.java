package com.lanvitor.android.sdk.smartrefresh.layout.api;

import android.view.View;

import com.lanvitor.android.sdk.smartrefresh.layout.constant.SpinnerStyle;
import com.lanvitor.android.sdk.smartrefresh.layout.listener.OnStateChangedListener;

/**
 * A header view shown above the content while it is pulled down; it is told of each state change and move.
 */
public interface RefreshHeader extends OnStateChangedListener {

    /**
     * The layout finds the header by looking for a child that implements this interface. It then
     * measures the view returned here and places it above the content.
     */
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Called once the header is measured; height is its height, maxDragHeight the farthest it can be pulled. */
    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    /** Called on each move: percent is offset / height. */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    /** Called when the finger is released past the refresh threshold. */
    void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** Called when refreshing starts. */
    void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** Called when refreshing ends; returns how many milliseconds the header wants to stay shown. */
    int onFinish(RefreshLayout refreshLayout, boolean success);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    boolean isSupportHorizontalDrag();
}
