/*
 * Single-method callback interface whose onStateChanged receives a RefreshLayout together with an
 * old and a new RefreshState value.
 */
package com.lanvitor.android.sdk.smartrefresh.layout.listener;

import com.lanvitor.android.sdk.smartrefresh.layout.api.RefreshLayout;
import com.lanvitor.android.sdk.smartrefresh.layout.constant.RefreshState;

public interface OnStateChangedListener {
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
