package com.lanvitor.android.sdk.smartrefresh.layout.api;

import com.lanvitor.android.sdk.smartrefresh.layout.constant.RefreshState;

/**
 * The layout as its listeners and headers see it.
 */
public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    boolean autoRefresh();

    /**
     * Each finish call has effect only in the matching Refreshing or Loading state, so extra calls
     * change nothing.
     */
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    RefreshState getState();
}
