package com.lanvitor.android.sdk.pureshare.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 分享面板横向列表的布局（高度随内容）
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    /**
     * Only passes the arguments on; the layout itself is LinearLayoutManager's.
     */
    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
