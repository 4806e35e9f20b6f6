/*
 * Lets a floating view that is added through WindowManager be dragged by touch while still
 * supporting long press and click. On down, it records the raw position and schedules
 * LongClickRunnable to run after 1000 ms. Each move shifts the layout params by the distance since
 * the previous event, pushes them through updateViewLayout, and cancels the pending long press
 * once the view actually moves. On up, the event is consumed when a long press has fired or the
 * finger drifted at least touchSlop from the down point. The view's own click handling therefore
 * receives the up event only for a short, nearly still tap.
 */
package com.lanvitor.watchdog.service.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class DragOnTouchListener implements View.OnTouchListener {
    /**
     * Hold time in milliseconds. It is used both to schedule the long press and, on up, to decide
     * whether the pending runnable still needs cancelling.
     */
    private final int LONG_CLICK_TIME = 1000;//长按时间

    private View view;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private float downX;
    private float downY;
    //上一次的位置
    private float preX;
    private float preY;
    //系统滑动最小距离
    private int touchSlop;
    //长按的标志
    private boolean longClickFlag;
    private LongClickRunnable longClickRunnable;

    public DragOnTouchListener(View view, WindowManager.LayoutParams layoutParams,
        WindowManager windowManager) {

        this.view = view;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.longClickRunnable = new LongClickRunnable(view);
        // Density-scaled distance under which a finger movement still counts as a tap rather than
        // a drag.
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            //按下
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                preX = downX;
                preY = downY;
                // Turning off the view's own long-click detection leaves this listener's timer as
                // the only source of long presses.
                view.setLongClickable(false);
                //开始倒计时，1s后触发长按事件
                longClickFlag = false;
                view.postDelayed(longClickRunnable, LONG_CLICK_TIME);
                break;
            //拖动
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX();
                float y = event.getRawY();
                //加上偏移量
                int moveX = (int) (x - preX);
                int moveY = (int) (y - preY);
                preX = x;
                preY = y;
                layoutParams.x += moveX;
                layoutParams.y += moveY;
                windowManager.updateViewLayout(view, layoutParams);
                //发生滑动则不算长按
                if (Math.abs(moveX) > 0 || Math.abs(moveY) > 0) {
                    result = true;
                }
                if (result) {
                    view.removeCallbacks(longClickRunnable);
                }
                // Move events are consumed in every case, so the view's own touch handling does
                // not see the drag.
                result = true;
                break;
            //抬手
            case MotionEvent.ACTION_UP:
                // If the press lasted less than the threshold, the runnable has not fired yet and
                // is cancelled so no long press follows the release.
                long upTime = event.getEventTime() - event.getDownTime();//按住时间
                if (upTime < LONG_CLICK_TIME) {
                    view.removeCallbacks(longClickRunnable);
                }
                //触发了长按事件或移动超过最小距离时消费事件，不再触发点击
                if (longClickFlag
                    || !(Math.abs(event.getRawX() - downX) < touchSlop)
                    || !(Math.abs(event.getRawY() - downY) < touchSlop)) {
                    result = true;
                }
                break;
        }
        return result;
    }

    /**
     * This is an inner class so that run can set the outer longClickFlag, which onTouch checks on
     * up. performLongClick triggers the view's long-click listeners.
     */
    class LongClickRunnable implements Runnable {
        private View v;

        LongClickRunnable(View view) {
            this.v = view;
        }

        @Override
        public void run() {
            v.performLongClick();
            longClickFlag = true;//设置长按标志位
        }
    }

}
