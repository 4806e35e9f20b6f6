/*
 * Sets RecyclerView item offsets so that items in a grid with spanCount columns get equal gaps.
 * Each item's share of the horizontal gap comes from its column (position % spanCount). The
 * includeEdge flag decides whether the outer edges also get spacing.
 */
package com.lanvitor.watchdog.service;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int horizontalSpacing;
    private int verticalSpacing;
    private boolean includeEdge;

    public ItemOffsetDecoration(int spanCount, int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount;
        if (includeEdge) {
            // Left and right insets split the horizontal gap so neighbours always sum to one full
            // spacing. With spanCount 3 and spacing 30, columns 0, 1 and 2 get 30/10, 20/20 and
            // 10/30 here, or 0/20, 10/10 and 20/0 in the else branch.
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;

            if (position < spanCount) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else {
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
            if (position >= spanCount) {
                outRect.top = verticalSpacing;
            }
        }
    }
}
