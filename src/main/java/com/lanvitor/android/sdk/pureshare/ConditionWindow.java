/*
 * Full-screen popup that inflates a layout, dims the screen behind it with a translucent black
 * background, and closes when a touch is released or the back key is pressed. On Android N and
 * later, showAsDropDown sizes the popup to the space below the anchor, and setHeightWrapContent
 * can shrink it to its content.
 */
package com.lanvitor.android.sdk.pureshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出式条件选择器
 */

public class ConditionWindow extends PopupWindow implements View.OnTouchListener, View.OnKeyListener {
    private View mPopView;

    /**
     * 初始化布局到窗口中，并设置点击和键盘事件
     */
    public ConditionWindow(Context context, int resource) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mPopView = inflater.inflate(resource, null);
        setContentView(mPopView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //点击区域外的其他区域要隐藏窗口
        setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(0x90000000);
        setBackgroundDrawable(colorDrawable);
        setAnimationStyle(R.style.PopupAnimation);
        // 监听触屏事件
        mPopView.setOnTouchListener(this);
        // 监听键盘事件
        mPopView.setOnKeyListener(this);
        //保证按钮可以点击
        mPopView.setFocusable(true);
        mPopView.setFocusableInTouchMode(true);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // Height is the space below the anchor, e.g. a decor height of 2000, an anchor top of
            // 300 and an anchor height of 100 give 1600; the anchor's context must be an Activity.
            setHeight(((Activity) anchor.getContext()).getWindow().getDecorView().getHeight() - location[1] - anchor.getHeight());
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            super.showAsDropDown(anchor, 0, 0, 0);
        } else {
            super.showAsDropDown(anchor);
        }
    }

    /**
     * 设置弹出窗口高度
     */
    public void setHeightWrapContent() {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every event that reaches the content view, and each release
        // closes the popup.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back closes the popup only while it is showing; other keys pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }
}
