/*
 * A RecyclerView that hands touch moves to its own RecyclerView handling only after the finger has
 * travelled a set vertical distance from where it went down; shorter or mostly sideways drags are
 * left unconsumed for the surrounding views.
 */
package com.lanvitor.fengche.lib.hscroll.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanvitor.fengche.lib.base.util.DisplayUtils;

/**
 * 在recyclerView外面套一层HsScrollView 在触碰放开的时候放开整个横向滑动控件的touch
 */
public class HsRecyclerView extends RecyclerView {

    /**
     * Touch-down position. Moves are measured from this point, not from the previous move, and it
     * is zeroed on up or cancel.
     */
    private float mLastX;
    private float mLastY;
    private float mVerticalSlop;


    public HsRecyclerView(Context context) {
        super(context);
        init();
    }

    public HsRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HsRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The vertical threshold is 20 dp converted to pixels. Where that gives 60 px, a down at
        // y=100 leaves a move to y=140 unconsumed but passes a move to y=165 to RecyclerView.
        mVerticalSlop = DisplayUtils.dp2Px(getContext(), 20);
    }

    private boolean isReach(float startX, float startY, float endX, float endY) {
        float offsetX = Math.abs(endX - startX);
        float offsetY = Math.abs(endY - startY);

        if (offsetY >= mVerticalSlop) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mLastX = e.getX();
                mLastY = e.getY();
                return super.onTouchEvent(e);
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                mLastX = 0;
                mLastY = 0;
                return super.onTouchEvent(e);
            }

            case MotionEvent.ACTION_MOVE: {
                float nowX = e.getX();
                float nowY = e.getY();
                // Returning false leaves the move unconsumed; because the start point stays fixed,
                // a finger that comes back within the threshold of it is dropped again.
                if (isReach(mLastX, mLastY, nowX, nowY)) {
                    return super.onTouchEvent(e);
                } else {
                    return false;
                }
            }

            // Other actions, such as a second pointer going down, are not consumed.
            default:
                break;
        }

        return false;
    }
}
