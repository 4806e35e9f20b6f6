package com.lanvitor.android.jarvis.webview.bridge.widget;

import com.lanvitor.android.jarvis.webview.bridge.model.MenuItem;

/**
 * Told which share entry of the bottom sheet was chosen.
 */
public interface OnShareItemClickListener {

    /**
     * position is the entry's place in the sheet, separate from the item's id.
     */
    void onItemClick(MenuItem item, int position);
}
