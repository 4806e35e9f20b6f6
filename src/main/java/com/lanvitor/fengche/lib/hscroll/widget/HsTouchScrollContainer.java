/*
 * A LinearLayout that never intercepts touches, so each event is offered to the child under the
 * finger first; this is the opposite of HsScrollContainer, which claims every event.
 */
package com.lanvitor.fengche.lib.hscroll.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 用于HsScrollView里面的线性布局 不拦截触摸事件 交给子View处理
 */
public class HsTouchScrollContainer extends LinearLayout {

    public HsTouchScrollContainer(Context context) {
        super(context);
    }

    public HsTouchScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
