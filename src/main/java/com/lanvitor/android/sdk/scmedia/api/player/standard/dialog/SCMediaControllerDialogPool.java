/*
 * Lazily creates and reuses the controller's overlay dialogs, all drawing into one shared
 * container. Each dialog is built on its first show and kept in its field, so later calls only
 * update its values. A separate background view is tinted when the time, buffer or replay dialog
 * is shown. It is cleared when one of those is dismissed, or by dismissAll. Brightness and volume
 * go through showDialog, which skips showing when the context is a finishing Activity, and they do
 * not touch the tint.
 */
package com.lanvitor.android.sdk.scmedia.api.player.standard.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * DialogPool，可以复用的
 */
public class SCMediaControllerDialogPool {

    /**
     * Brightness and volume use the same dialog class and differ only in the label set when each
     * is created.
     */
    protected SCMediaControllerProgressDialog mBrightnessDialog;
    protected SCMediaControllerProgressDialog mVolumeDialog;
    protected SCMediaControllerTimeDialog mTimeDialog;
    protected SCMediaControllerBufferDialog mBufferDialog;
    protected SCMediaControllerReplayDialog mReplayDialog;

    /**
     * 对于页面上的操作，例如拖动时间片段时，背景会变成半透明，涉及到Dialog是否为透明色，因此必须从外部传进来才可以进行显示
     */
    protected ViewGroup mLayoutBackground;
    /**
     * 容器：所有Dialog的容器，所有dialog都会显示在这里
     */
    protected ViewGroup mLayoutContainer;

    protected Context mContext;

    public SCMediaControllerDialogPool(ViewGroup layout_background, ViewGroup containerShow, Context context) {
        mLayoutBackground = layout_background;
        mLayoutContainer = containerShow;
        mContext = context;
    }

    /**
     * 当有Dialog时，透明度变深
     *
     * @param isShow
     */
    private void setLayoutCover(boolean isShow) {
        // Color.parseColor reads #AARRGGBB, so the first value is black with partial alpha and the
        // second is fully transparent.
        mLayoutBackground.setBackgroundColor(Color.parseColor(isShow ? "#8c000000" : "#00000000"));
    }

    /**
     * 展示
     */
    private void showDialog(SCMediaControllerBaseDialog dialog) {
        // Adding views to a finishing activity is skipped; the check applies only when the context
        // is an Activity.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }

        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 隐藏
     */
    private void dismissDialog(SCMediaControllerBaseDialog dialog) {
        // The isShowing check keeps removeView and the container hiding from running for a dialog
        // that is not in the container.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /******************************************************
     * Dialog管理 ---显示无操作Dialog
     *****************************************************/

    /**
     * 隐藏所有窗口,对外操作
     */
    public void dismissAll(){
        setLayoutCover(false);
        // Removes the children directly, so every dialog's isShowing turns false and its next show
        // adds it again; the dialog objects stay cached.
        mLayoutContainer.removeAllViews();
        mLayoutContainer.setVisibility(View.GONE);
    }

    /**
     * 当亮度发生改变所需展示的View
     */
    public void showBrightnessDialog(int newBrightness) {
        if (mBrightnessDialog == null) {
            mBrightnessDialog = new SCMediaControllerProgressDialog(mContext, mLayoutContainer);
            // The label is set only on creation; later calls change only the progress.
            mBrightnessDialog.setText("亮度");
        }
        // Values outside 0..100 are clamped by the dialog.
        mBrightnessDialog.setProgress(newBrightness);
        showDialog(mBrightnessDialog);
    }

    /**
     * 移除亮度发生改变所需展示的View
     */
    public void dismissBrightnessDialog() {
        dismissDialog(mBrightnessDialog);
    }

    /**
     * 当音量发生改变所需展示的View
     */
    public void showVolumeDialog(int newVolume) {
        if (mVolumeDialog == null) {
            mVolumeDialog = new SCMediaControllerProgressDialog(mContext, mLayoutContainer);
            mVolumeDialog.setText("音量");
        }
        mVolumeDialog.setProgress(newVolume);
        showDialog(mVolumeDialog);
    }

    /**
     * 移除音量发生改变所需展示的View
     */
    public void dismissVolumeDialog() {
        dismissDialog(mVolumeDialog);
    }

    /**
     * 当时间发生改变所需展示的View
     */
    public void showTimeDialog(String timeCur, String timeTotal, int progress) {
        if (mTimeDialog == null) {
            mTimeDialog = new SCMediaControllerTimeDialog(mContext, mLayoutContainer);
        }

        // Texts and progress update on every call, for example on each step of a drag, while show
        // and the tint happen only once until the dialog is dismissed.
        mTimeDialog.setTimeNow(timeCur);
        mTimeDialog.setTimeTotal(timeTotal);
        mTimeDialog.setProgress(progress);

        if (!mTimeDialog.isShowing()) {
            setLayoutCover(true);
            mTimeDialog.show();
        }
    }

    /**
     * 移除当时间发生改变所需展示的View
     */
    public void dismissTimeDialog() {
        if (mTimeDialog != null && mTimeDialog.isShowing()) {
            mTimeDialog.dismiss();
            setLayoutCover(false);
        }
    }

    /**
     * 播放器正在缓冲中
     */
    public void showBufferDialog() {
        if (mBufferDialog == null) {
            mBufferDialog = new SCMediaControllerBufferDialog(mContext, mLayoutContainer);
        }
        if (!mBufferDialog.isShowing()) {
            // Shows first and then tints, the reverse of showTimeDialog; both orders end in the
            // same state.
            mBufferDialog.show();
            setLayoutCover(true);
        }
    }

    /**
     * 缓冲完毕，移除dialog
     */
    public void dismissBufferDialog() {
        if (mBufferDialog != null && mBufferDialog.isShowing()) {
            mBufferDialog.dismiss();
            setLayoutCover(false);
        }
    }

    public void showReplayDialog(final View.OnClickListener listener) {
        if (mReplayDialog == null) {
            mReplayDialog = new SCMediaControllerReplayDialog(mContext, mLayoutContainer);
            // The listener is attached only when the dialog is first built, so later calls keep
            // the first listener.
            mReplayDialog.setReplayListener(listener);
        }
        if (!mReplayDialog.isShowing()) {
            mReplayDialog.show();
            setLayoutCover(true);
        }

    }

    public void dismissReplayDialog() {
        if (mReplayDialog != null && mReplayDialog.isShowing()) {
            mReplayDialog.dismiss();
            setLayoutCover(false);
        }
    }

}
