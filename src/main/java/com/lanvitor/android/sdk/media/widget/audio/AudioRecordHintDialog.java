/*
 * Shows a cancel-proof hint dialog while recording audio, swapping between a volume icon, a
 * loading spinner and plain text in one inflated layout. The callers choose the state by calling
 * showVoice, showLoading or showMessage, and showTime updates the elapsed-seconds text. show and
 * dismiss first find the hosting Activity through the context chain. They then do nothing if it is
 * gone or finishing, or if the dialog is already in the requested state, and any exception is
 * printed instead of thrown.
 */
package com.lanvitor.android.sdk.media.widget.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvitor.android.sdk.media.R;

import java.util.Locale;

/**
 * 1. 录音中... 3秒
 * 2. 正在保存录音...
 * 3. 其它提示信息
 */
public class AudioRecordHintDialog extends Dialog {

    private View mView;
    private FrameLayout mFrIcon;
    private ImageView mIvIcon;
    private ProgressBar mPbIcon;
    private TextView mTvHint;
    private RotateDrawable mAnimationDrawable;
    /**
     * Volume icons indexed by level 0 to 3. showVoice clamps its input to this range before
     * indexing.
     */
    private int[] mDrawable = {
            R.drawable.phoenix_record_animation_0,
            R.drawable.phoenix_record_animation_1,
            R.drawable.phoenix_record_animation_2,
            R.drawable.phoenix_record_animation_3};

    public AudioRecordHintDialog(@NonNull Context context) {
        super(context, R.style.style_hint_dialog);
        setupView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        try {
            Activity activity = getActivity(getContext());
            // Showing a dialog over a finishing or missing Activity can throw, so this case is
            // skipped quietly.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Calling show again while the dialog is visible has no effect.
            if (isShowing()) {
                return;
            }

            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            Activity activity = getActivity(getContext());
            // The same guard as show, so the dialog is not dismissed while its Activity is
            // finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (!isShowing()) {
                return;
            }

            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据录音的总时间, 显示不断变化的秒数
     */
    public void showTime(int time) {
        // Zero or negative values leave the previous text unchanged.
        if (time > 0) {
            mTvHint.setText(String.format(Locale.CANADA, "录音中... %d 秒", time));
        }
    }

    /**
     * 正在保存语音时显示加载状态
     */
    public void showLoading() {
        // The spinner replaces the volume icon until showVoice is called again.
        mPbIcon.setVisibility(View.VISIBLE);
        mIvIcon.setVisibility(View.GONE);

        mTvHint.setText("正在保存语音...");
    }

    /**
     * 隐藏图标, 只显示提示文字
     */
    public void showMessage(String message) {
        // The frame holds both the spinner and the volume icon, so both disappear and only the
        // text is shown.
        mFrIcon.setVisibility(View.GONE);
        mTvHint.setText(message);
    }

    /**
     * 录音的音量反馈, 音量等级限制在0到3之间
     */
    public void showVoice(int amp) {
        mPbIcon.setVisibility(View.GONE);
        mIvIcon.setVisibility(View.VISIBLE);

        // Out-of-range levels are clamped, e.g. -1 shows level 0 and 7 shows level 3.
        if (amp < 0) {
            amp = 0;
        }

        if (amp > 3) {
            amp = 3;
        }
        mIvIcon.setImageResource(mDrawable[amp]);
    }

    /**
     * 初始化控件
     */
    private void setupView() {
        // Inflated without a parent because setContentView installs it in the dialog's window.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_audio_record, null, false);
        mFrIcon = (FrameLayout) mView.findViewById(R.id.fr_record);
        mIvIcon = (ImageView) mView.findViewById(R.id.audio_record_icon);
        mIvIcon = (ImageView) mView.findViewById(R.id.audio_record_icon);
        mPbIcon = (ProgressBar) mView.findViewById(R.id.audio_record_progress);
        mTvHint = (TextView) mView.findViewById(R.id.audio_record_hint);
        setContentView(mView);

        //点击屏幕外侧不能让窗口消失
        setCanceledOnTouchOutside(false);
    }

    @Nullable
    public Activity getActivity(@Nullable Context context) {
        // Walks down through ContextWrapper base contexts until it reaches an Activity, or returns
        // null when the chain ends without one.
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }
}
