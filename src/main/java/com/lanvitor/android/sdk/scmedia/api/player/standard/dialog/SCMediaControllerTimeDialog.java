/*
 * Seek-time overlay showing the current time, the total time and a progress bar. The view
 * references are cached at construction, and the setters only push values into them, leaving
 * display to the base class.
 */
package com.lanvitor.android.sdk.scmedia.api.player.standard.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvitor.android.sdk.scmedia.api.R;

/**
 * 显示当前播放进度的时间
 */
public class SCMediaControllerTimeDialog extends SCMediaControllerBaseDialog {
    private ProgressBar mProgress;
    private TextView mTimeTotal;
    private TextView mTimeNow;

    public SCMediaControllerTimeDialog(Context context, ViewGroup container) {
        super(context, container);
        initView();
    }
    /**
     * 初始化View
     */
    private void initView() {
        // 初始化时间的显示
        setContentView(R.layout.scmedia_media_controller_time);

        mProgress = findViewById(R.id.pb_progress);
        mTimeTotal = findViewById(R.id.tv_time_total);
        mTimeNow = findViewById(R.id.tv_time_now);
    }
    public void setProgress(int progress) {
        // The same 0..100 clamp as the progress dialog; for example 101 becomes 100 and -3 becomes
        // 0.
        if (progress > 100) progress = 100;
        else if (progress < 0) progress = 0;
        mProgress.setProgress(progress);
    }

    /**
     * 设置Dialog中的当前播放时间
     *
     */
    public void setTimeNow(final String newTime) {
        // The string is shown exactly as given, so any time formatting has to happen in the
        // caller.
        mTimeNow.setText(newTime);
    }

    /**
     * 设置Dialog中的总时长
     *
     */
    public void setTimeTotal(final String newTime) {
        mTimeTotal.setText(newTime);
    }
}
