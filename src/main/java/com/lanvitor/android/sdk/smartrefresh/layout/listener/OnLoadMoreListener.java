/*
 * Single-method callback interface whose onLoadMore receives a RefreshLayout.
 */
package com.lanvitor.android.sdk.smartrefresh.layout.listener;

import com.lanvitor.android.sdk.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
