/*
 * Gives each grid cell left and right offsets that split the column spacing so all gaps match, and
 * uses horizontalSpacing as the vertical gap between rows; includeEdge adds outer margins and a
 * first-row top offset.
 */
package com.lanvitor.watchdog.service.share.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 图片间距修饰器
 *
 */

public class ShareItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private int horizontalSpacing;//每项水平上间距
    private boolean includeEdge;

    public ShareItemDecoration(int spanCount, int spacing, int horizontalSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.horizontalSpacing = horizontalSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Integer maths; with spacing 9 and spanCount 3, columns 0, 1 and 2 get left/right
            // 9/3, 6/6 and 3/9, so the gaps and edges all measure 9; spanCount must be non-zero.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = horizontalSpacing;
            }
            outRect.bottom = horizontalSpacing; // item bottom
        } else {
            // Same example without edges gives 0/6, 3/3 and 6/0, so inner gaps stay 9 and outer
            // edges are 0.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = horizontalSpacing; // item top
            }
        }
    }

}
