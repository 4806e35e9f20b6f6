/*
 * Callbacks for dragging a list item to a new position or swiping it away.
 */
package com.lanvitor.plugincenter.component_lib.recyclerview.adapter;

/**
 * 滑动删除或者滑动排序 Item Touch
 */

public interface ItemTouchable {
    boolean onItemViewMove(int from, int to);
    void onItemViewDismiss(int position);
}
