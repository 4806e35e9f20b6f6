/*
 * Callback for a tap on an adapter row, given the tapped view and position.
 */
package com.lanvitor.android.webview.ui.more;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int postion);
}
