package com.lanvitor.android.sdk.naughty.widget.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.naughty.activity.MenuActivity;

/**
 * A small button over a screen that opens the debug menu.
 */
public class FloatWindow {
    private final Activity mActivity;
    private final FloatBuilder mBuilder;
    private TextView mButton;

    FloatWindow(Activity activity, FloatBuilder builder) {
        mActivity = activity;
        mBuilder = builder;
    }

    /**
     * This stays false until the posted add runs, even right after show().
     */
    public boolean isShowing() {
        return mButton != null && mButton.getParent() != null;
    }

    public void show() {
        // In plugin mode nothing is added, so the debug tool's panel stays the only entry to the
        // menu.
        if (mBuilder.isPlugin() || isShowing()) {
            return;
        }
        final ViewGroup content = mActivity.findViewById(android.R.id.content);
        // The content frame can be absent before the screen's window is set up; then nothing is
        // shown.
        if (content == null) {
            return;
        }
        mButton = new TextView(mActivity);
        mButton.setText("RN");
        mButton.setTextColor(Color.WHITE);
        mButton.setBackgroundColor(Color.parseColor("#CC3F51B5"));
        mButton.setGravity(Gravity.CENTER);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, MenuActivity.class));
            }
        });
        // 48 dp in pixels. For example, at density 2.75 this gives 132 px, truncated to an int.
        int size = (int) (48 * mActivity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL);
        // Added once the screen has set its content, so that it stays on top.
        content.post(new Runnable() {
            @Override
            public void run() {
                // The runnable reads mButton when it runs. Two show() calls before then add only
                // the latest button, and only once.
                if (mButton.getParent() == null) {
                    content.addView(mButton, params);
                }
            }
        });
    }
}
