/*
 * Single-method callback interface whose onRefresh receives a RefreshLayout.
 */
package com.lanvitor.android.sdk.smartrefresh.layout.listener;

import com.lanvitor.android.sdk.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
