/*
 * A LinearLayout that claims every touch event before its children see it, so taps and drags
 * inside it are handled by the layout itself or go back up to its parent.
 */
package com.lanvitor.fengche.lib.hscroll.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 用于HsScrollView里面的线性布局 作用为拦截掉点击事件
 * 这样当用户在不同的View时候来滑动HsScrollView 2个View同时滑动
 * 回弹回时候的table的位置会根据滑动的监听者的不同而不同 这会导致
 * 1. 获取不到确切的position
 * 2. 编码的复杂度增加
 */
public class HsScrollContainer extends LinearLayout {

    public HsScrollContainer(Context context) {
        super(context);
    }

    public HsScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
