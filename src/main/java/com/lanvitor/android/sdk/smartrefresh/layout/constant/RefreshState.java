package com.lanvitor.android.sdk.smartrefresh.layout.constant;

/**
 * States of a {@link com.lanvitor.android.sdk.smartrefresh.layout.SmartRefreshLayout}: pulled down (refresh) or up
 * (load more), released past the threshold, running, and finishing.
 */
public enum RefreshState {
    /**
     * This is the idle state. Drags and autoRefresh start only from here, and each finish state
     * returns to it.
     */
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    RefreshFinish,
    PullUpToLoad,
    ReleaseToLoad,
    Loading,
    LoadFinish
}
