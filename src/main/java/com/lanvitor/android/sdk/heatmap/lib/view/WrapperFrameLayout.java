package com.lanvitor.android.sdk.heatmap.lib.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The heat map's wrapper around a FrameLayout (see IViewWrapper).
 */
public class WrapperFrameLayout extends FrameLayout implements IViewWrapper {

    private final WrapperDelegate mDelegate = new WrapperDelegate(this);

    public WrapperFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed = super.dispatchTouchEvent(ev);
        mDelegate.afterDispatch(ev, consumed);
        return consumed;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDelegate.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDelegate.onDetachedFromWindow();
    }

    @Override
    public void bindOriginView(View origin) {
        mDelegate.bindOriginView(origin);
    }

    @Override
    public void bindFragment(android.support.v4.app.Fragment fragment) {
        mDelegate.bindFragment(fragment);
    }

    @Override
    public void bindFragment(android.app.Fragment fragment) {
        mDelegate.bindFragment(fragment);
    }

    @Override
    public android.app.Fragment getBindFragment() {
        return mDelegate.getBindFragment();
    }

    @Override
    public android.support.v4.app.Fragment getBindFragmentV4() {
        return mDelegate.getBindFragmentV4();
    }

    @Override
    public View getBindFragmentView() {
        return mDelegate.getBindFragmentView();
    }
}
