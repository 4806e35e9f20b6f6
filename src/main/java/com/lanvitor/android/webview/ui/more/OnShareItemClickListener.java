/*
 * Receives the tapped share item together with its position in the share list.
 */
package com.lanvitor.android.webview.ui.more;

import com.lanvitor.android.webview.bean.MenuItem;

/**
 * 分享Item项的回调接口
 */

public interface OnShareItemClickListener {
    void onItemClick(MenuItem menuItem, int position);
}
