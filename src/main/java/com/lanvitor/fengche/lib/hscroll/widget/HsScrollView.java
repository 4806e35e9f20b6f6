/*
 * A HorizontalScrollView that broadcasts each scroll offset to keyed listeners so other views can
 * follow it, and treats a drag as scrolling only once it has moved far enough sideways.
 * ScrollViewObserver holds the listeners; onScrollChanged notifies them and caches the offsets,
 * and toGoBack sends those offsets again. setSize must be called with a positive count before any
 * listener can be registered.
 */
package com.lanvitor.fengche.lib.hscroll.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.lanvitor.fengche.lib.base.util.DisplayUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 自定义HorizontalScrollView
 */

public class HsScrollView extends HorizontalScrollView {

    /**
     * Receives the new and previous horizontal and vertical scroll offsets, in the same argument
     * order as View.onScrollChanged.
     */
    public interface OnScrollChangedListener {

        public void onScrollChanged(int l, int t, int oldl, int oldt);

    }

    /**
     * listener的管理者
     */
    public static class ScrollViewObserver {

        /**
         * 以key val 的形式保存listener
         */
        Map<Integer, OnScrollChangedListener> mMapListener = new HashMap<>();

        public void clear() {
            mMapListener.clear();
        }

        public int getSize() {
            return mMapListener.size();
        }

        public void addOnScrollChangedListener(int key, OnScrollChangedListener listener) {
            mMapListener.put(key, listener);
        }

        public OnScrollChangedListener getOnScrollChangedListener(int key) {
            return mMapListener.get(key);
        }

        public void removeOnScrollChangedListener(int key) {
            mMapListener.remove(key);
        }

        /**
         * Calls every non-null listener in HashMap key order, which is unspecified. A listener
         * must not add or remove entries while it is being called, or the key iterator throws
         * ConcurrentModificationException.
         */
        public void NotifyOnScrollChanged(int l, int t, int oldl, int oldt) {
            if (mMapListener == null || mMapListener.size() == 0) {
                return;
            }

            Iterator iterator = mMapListener.keySet().iterator();
            while (iterator.hasNext()) {

                Integer index = (Integer) iterator.next();
                if (mMapListener.get(index) != null) {
                    mMapListener.get(index).onScrollChanged(l, t, oldl, oldt);
                }

            }
        }

    }


    /**
     * Upper bound on registered listeners. The default of -1 is below any map size, so nothing is
     * added until setSize raises it.
     */
    private int mSize = -1;

    private ScrollViewObserver mScrollViewObserver = new ScrollViewObserver();

    /**
     * Offsets from the latest onScrollChanged, kept so toGoBack can replay them.
     */
    private int mL;
    private int mT;
    private int mOldl;
    private int mOldt;


    public HsScrollView(Context context) {
        super(context);
        init();
    }

    public HsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setSize(int size) {
        this.mSize = size;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }


    private boolean isReach(float lastX, float lastY, float curX, float curY) {
        float offsetY = Math.abs(curY - lastY);
        float offsetX = Math.abs(curX - lastX);

        // Only horizontal distance from the down point counts, against a threshold of 20 dp
        // converted to pixels, so a purely vertical drag never starts scrolling here.
        return offsetX >= mHorSlop;
    }


    private float mLastX;
    private float mLastY;

    private float mHorSlop;

    private void init() {
        mHorSlop = DisplayUtils.dp2Px(getContext(), 20);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                mLastX = e.getX();
                mLastY = e.getY();
                return super.onTouchEvent(e);
            }

            case MotionEvent.ACTION_MOVE: {

                float nowX = e.getX();
                float nowY = e.getY();

                // Below the threshold the move is left unconsumed, so slight sideways jitter
                // during a vertical drag does not move this view.
                if (isReach(mLastX, mLastY, nowX, nowY)) {
                    return super.onTouchEvent(e);
                } else {
                    return false;
                }

            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mLastX = 0;
                mLastY = 0;
                return super.onTouchEvent(e);
            }

            default:
                break;
        }

        return false;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        if (mScrollViewObserver != null) {
            mScrollViewObserver.NotifyOnScrollChanged(l, t, oldl, oldt);
            this.mL = l;
            this.mT = t;
            this.mOldl = oldl;
            this.mOldt = oldt;
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }


    /**
     * Replays the last cached offsets to every listener without scrolling this view; before any
     * scroll has happened, all four values are zero.
     */
    public void toGoBack() {
        //重新通知回弹
        if (mScrollViewObserver != null) {
            mScrollViewObserver.NotifyOnScrollChanged(mL, mT, mOldl, mOldt);
        }

    }

    public void addOnScrollChangedListener(int key, OnScrollChangedListener listener) {
        // With setSize(3) and three listeners stored, a fourth call is ignored, even one whose key
        // is already present, so replacing a listener needs a remove first.
        if (mSize > mScrollViewObserver.getSize()) {
            mScrollViewObserver.addOnScrollChangedListener(key, listener);
        }
    }

    public OnScrollChangedListener getOnScrollChangedListener(int key) {
        return mScrollViewObserver.getOnScrollChangedListener(key);
    }

    public void removeOnScrollChangedListener(int key) {
        mScrollViewObserver.removeOnScrollChangedListener(key);
    }

    public void removeAllListener() {
        mScrollViewObserver.clear();
    }


}
