/*
 * An in-layout dialog: one layout is inflated into mShowView, and it is shown or hidden by adding
 * it to or removing it from a shared container rather than a window. Several dialogs can share one
 * container, and the container is hidden once no child is left in it. setContentView must run
 * before findViewById, show, dismiss or isShowing, because all of them use mShowView.
 */
package com.lanvitor.android.sdk.scmedia.api.player.standard.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 所有Dialog的基类，父类持有子View的引用
 */
public class SCMediaControllerBaseDialog {

    private View mShowView;
    private Context mContext;
    /** 所有引用都显示在这里 */
    private ViewGroup mContainer;

    public SCMediaControllerBaseDialog(Context context, ViewGroup container) {
        this.mContext = context;
        this.mContainer = container;
    }

    /**
     * 设置View，在此view中进行绘制，方便移除的时候移除
     */
    public void setContentView(int layoutId) {
        // attachToRoot false takes the container's layout params without adding the view; show
        // adds it later.
        this.mShowView = LayoutInflater.from(mContext).inflate(layoutId, mContainer, false);
    }

    /**
     * 从mShowView中找子View，不影响main中的其他View
     *
     * @param id
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller.
        return (T) mShowView.findViewById(id);
    }

    /**
     * 显示UI
     */
    public synchronized void show() {
        // The guard stops the same view from being added twice, which addView rejects for a view
        // that already has a parent.
        if (!isShowing()) {
            mContainer.addView(mShowView);
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏UI
     */
    public synchronized void dismiss() {
        // dismiss hides the shared container only once no other dialogs remain in it.
        mContainer.removeView(mShowView);
        if (mContainer.getChildCount() == 0) {
            mContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 判断是否展示
     */
    public synchronized boolean isShowing() {
        // Showing means the view is currently a child of the container, so removing all children
        // elsewhere also makes this false.
        return mContainer.indexOfChild(mShowView) >= 0;
    }
}
