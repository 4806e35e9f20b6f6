package com.lanvitor.android.sdk.heatmap.lib.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanvitor.android.sdk.heatmap.lib.util.HookHelper;
import com.lanvitor.android.sdk.heatmap.lib.util.Logger;
import com.lanvitor.android.sdk.heatmap.lib.util.ViewUtils;
import com.lanvitor.android.sdk.heatmap.lib.wrapper.WrapperLayoutManager;

/**
 * What the four wrapper layouts share: the wrapped view and fragment, and handing each touch that
 * passed through the wrapper, with the view it landed on, to the global touch callback.
 */
final class WrapperDelegate {

    private final ViewGroup mHost;
    private View mOrigin;
    private android.app.Fragment mFragment;
    private android.support.v4.app.Fragment mFragmentV4;

    WrapperDelegate(ViewGroup host) {
        mHost = host;
    }

    void bindOriginView(View origin) {
        mOrigin = origin;
    }

    void bindFragment(android.app.Fragment fragment) {
        mFragment = fragment;
    }

    void bindFragment(android.support.v4.app.Fragment fragment) {
        mFragmentV4 = fragment;
    }

    android.app.Fragment getBindFragment() {
        return mFragment;
    }

    android.support.v4.app.Fragment getBindFragmentV4() {
        return mFragmentV4;
    }

    View getBindFragmentView() {
        return mFragment == null && mFragmentV4 == null ? null : mOrigin;
    }

    void onAttachedToWindow() {
        WrapperLayoutManager.getInstance().onAttachedToWindow(mHost);
    }

    void onDetachedFromWindow() {
        WrapperLayoutManager.getInstance().onDetachedFromWindow(mHost);
    }

    /**
     * After the wrapper dispatched a touch: the view it landed on goes to the callback, unless a
     * wrapper inside this one is there to report it.
     */
    void afterDispatch(MotionEvent ev, boolean consumed) {
        HookHelper.TouchEventCallback callback = HookHelper.getGlobalTouchEventCallback();
        if (callback == null || !callback.isEnableDetachView(mHost.getContext()) || !callback.onDetachViewFilter(ev)) {
            return;
        }
        View target = null;
        try {
            if (callback.isFoundConsumeView()) {
                target = ViewUtils.findConsumeView(mHost, ev);
            }
            if (target == null && callback.isFoundActiveView()) {
                target = ViewUtils.findActiveView(mHost, ev);
            }
        } catch (ViewUtils.MultiWrapperException e) {
            Logger.v("HeatMap-Wrapper", "touch left to the inner wrapper");
            return;
        }
        if (mFragmentV4 != null) {
            callback.onDetachView2(mFragmentV4, target, ev, consumed);
        } else if (mFragment != null) {
            callback.onDetachView3(mFragment, target, ev, consumed);
        } else {
            callback.onDetachView(target, ev, consumed);
        }
    }
}
