package com.lanvitor.plugincenter.component_lib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout that closes its screen when it is swiped away in its direction mode: 1 left, 2 right,
 * 3 up, 4 down (the finger's direction), over a third of its size.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 3;
    public static final int BOTTOM = 4;

    /**
     * RIGHT unless set; any value other than the four modes acts as RIGHT in swiped.
     */
    private int mDirectionMode = RIGHT;
    private float mDownX;
    private float mDownY;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirectionMode(int directionMode) {
        this.mDirectionMode = directionMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getRawX();
            mDownY = ev.getRawY();
        }
        // Takes the gesture from the children only once a move passes the touch slop in the mode's
        // direction, so taps and small or opposite moves still reach them.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && swiped(ev) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float size = mDirectionMode == TOP || mDirectionMode == BOTTOM ? getHeight() : getWidth();
            // Only a release past a third of the size finishes: 1080px wide in RIGHT mode needs
            // more than 360px.
            if (swiped(ev) > size / 3) {
                Context context = getContext();
                // The view's context may wrap the Activity, so unwrap until one is found or none
                // is left.
                while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }
        // Consumes every event so the ACTION_UP that ends the swipe is delivered here.
        return true;
    }

    /**
     * How far the finger went in this layout's direction since it came down.
     */
    private float swiped(MotionEvent ev) {
        switch (mDirectionMode) {
            case LEFT:
                return mDownX - ev.getRawX();
            case TOP:
                return mDownY - ev.getRawY();
            case BOTTOM:
                return ev.getRawY() - mDownY;
            default:
                return ev.getRawX() - mDownX;
        }
    }
}
