package com.fenvetix.cashier.ui.component;

import android.view.View;
import android.widget.BaseAdapter;

import com.fenvetix.cashier.util.ResourceHelper;

/**
 * A list of grouped rows: the first and last rows get the rounded top and bottom backgrounds.
 */
public abstract class ListViewBaseAdapter extends BaseAdapter {

    protected void setViewStyle(int position, View view, int count) {
        String name;
        // One row is checked first, so a single row gets both rounded ends and not just the top
        // one.
        if (count == 1) {
            name = "fenvetix_list_single";
        } else if (position == 0) {
            name = "fenvetix_list_top";
        } else if (position == count - 1) {
            name = "fenvetix_list_bottom";
        } else {
            name = "fenvetix_list_middle";
        }
        // position counts from 0, and count is the number of rows.
        view.setBackgroundResource(ResourceHelper.getDrawable(view.getContext(), name));
    }
}
