/*
 * Declares a single scroll callback that receives four int values.
 */
package com.lanvitor.towerwebview.callback;

public interface OnScrollListener {
    void onScroll(int l, int t, int oldl, int oldt);
}
