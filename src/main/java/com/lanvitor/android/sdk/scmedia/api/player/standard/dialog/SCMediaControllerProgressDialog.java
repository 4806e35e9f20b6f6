/*
 * Labelled progress overlay used for both brightness and volume. It inflates its layout on
 * construction and caches the text and progress bar views that setText and setProgress write to.
 */
package com.lanvitor.android.sdk.scmedia.api.player.standard.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvitor.android.sdk.scmedia.api.R;

/**
 * 展示亮度和声音的框
 */
public class SCMediaControllerProgressDialog extends SCMediaControllerBaseDialog {
    private TextView mText;
    private ProgressBar mProgress;

    public SCMediaControllerProgressDialog(Context context, ViewGroup container) {
        super(context, container);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        setContentView(R.layout.scmedia_media_controller_dialog);
        mText = findViewById(R.id.tv_text);
        mProgress = findViewById(R.id.pb_progress);
    }

    /**
     * 设置显示的文字，亮度和声音控制区别
     *
     * @param text
     */
    public void setText(final String text) {
        mText.setText(text);
    }

    /**
     * 改变Progress
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // Clamps to 0..100, so callers can pass raw computed values; for example 130 becomes 100
        // and -5 becomes 0.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }

        mProgress.setProgress(progress);
    }

}
