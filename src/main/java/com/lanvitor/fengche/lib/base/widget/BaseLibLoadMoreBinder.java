package com.lanvitor.fengche.lib.base.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The "loading more" footer row of a list.
 */
public class BaseLibLoadMoreBinder {

    /**
     * Holds the footer view; nothing is bound, so the layout shows as it is.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
