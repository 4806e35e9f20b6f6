/*
 * Shows a popup spanning the full width directly under an anchor view and keeps its height in step
 * with the window's visible area. On API levels above N it places the popup by screen coordinates
 * and sizes it to the space below the anchor. It also registers a global layout listener that
 * resizes the popup on later layout passes. The dismiss override unregisters that listener and
 * clears the toggle flag, so toggle, hide and back-key dismissal all leave the state consistent.
 */
package com.lanvitor.android.jarvis.webview.navigation.view;

import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.lanvitor.android.jarvis.webview.navigation.util.StatusBarUtil;

/**
 * Full-screen popup shown under an anchor; isShow tracks what toggle last requested, separately
 * from isShowing(), and any dismiss resets it.
 */
public class SelectPopWindow extends PopupWindow implements View.OnKeyListener {

    private boolean isShow = false;
    private View mLayoutRoot;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    /**
     * The root listens for keys and is focusable in touch mode so the back key can reach onKey;
     * the popup itself is set non-focusable and outside-touchable.
     */
    public SelectPopWindow(View root) {
        super();
        setContentView(root);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        setOutsideTouchable(true);
        root.setOnKeyListener(this);
        root.setFocusable(false);
        root.setFocusableInTouchMode(true);
    }

    @Override
    public void showAsDropDown(final View anchor) {  // 从 API 24 起手动计算位置，显示在 anchor 下方
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            super.showAsDropDown(anchor);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            final int offsetY = y + anchor.getHeight();
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, offsetY);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            final int offsetY = y + anchor.getHeight();
            Rect screenVisibleRect = new Rect();
            anchor.getRootView().getWindowVisibleDisplayFrame(screenVisibleRect);
            // Height is the visible frame height plus the status bar height minus the anchor's
            // bottom; e.g. frame top 72, bottom 2000, status bar 72 and anchor bottom 300 give
            // 1928 + 72 - 300 = 1700.
            setHeight(screenVisibleRect.bottom - screenVisibleRect.top + StatusBarUtil.getStatusBarHeight(anchor.getContext()) - offsetY);
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, offsetY);//在anchor.getHeight()之后弹出
            // Recomputes size on every layout pass so the popup follows the visible frame when it
            // changes; dismiss removes this listener.
            if (mLayoutListener != null) {
                // Only one listener is registered until dismiss, so a repeated show keeps the
                // first listener, which holds the anchor and offsetY of the first call.
                return;
            }
            mLayoutRoot = anchor.getRootView();
            mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            anchor.getRootView().getWindowVisibleDisplayFrame(rect);
                            int m = rect.bottom - rect.top + StatusBarUtil.getStatusBarHeight(anchor.getContext());
                            setHeight(m - offsetY);
                            update(0, offsetY, rect.right - rect.left, m - offsetY);
                        }
                    };
            mLayoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        } else {
            super.showAsDropDown(anchor);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShow = false;
        if (mLayoutListener != null) {
            mLayoutRoot.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mLayoutListener = null;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back is consumed only while showing, so other keys, and back on a hidden popup, pass
        // through.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.isShowing()) {
            this.dismiss();
            return true;
        }
        return false;
    }

    public void toggle(final View anchor) {
        isShow = !isShow;
        if (isShow) {
            showAsDropDown(anchor);
        } else {
            this.dismiss();
        }
    }

    public void hide() {
        dismiss();
        isShow = false;
    }

    public boolean isShow() {
        return isShow;
    }
}
