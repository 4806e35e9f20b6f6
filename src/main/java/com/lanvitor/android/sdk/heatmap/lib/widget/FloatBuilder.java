package com.lanvitor.android.sdk.heatmap.lib.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.heatmap.lib.show.DataPrepareActivity;
import com.lanvitor.android.sdk.heatmap.lib.show.DataPrepareService;
import com.lanvitor.android.sdk.heatmap.lib.util.HookHelper;

/**
 * The admin's floating button on each screen: a tap opens the heat map query for that screen,
 * for the user type set here.
 */
public class FloatBuilder {

    private static final FloatBuilder INSTANCE = new FloatBuilder();
    private String mUserType;

    public static FloatBuilder getInstance() {
        return INSTANCE;
    }

    public FloatBuilder setUserType(String userType) {
        mUserType = userType;
        return this;
    }

    public FloatWindow getFloatWindow(Activity activity) {
        return new FloatWindow(activity, mUserType);
    }

    public static class FloatWindow {
        private final Activity mActivity;
        private final String mUserType;

        FloatWindow(Activity activity, String userType) {
            mActivity = activity;
            mUserType = userType;
        }

        /**
         * Puts the button over the screen's content, once per screen.
         */
        public void show() {
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            if (content == null || content.findViewWithTag(FloatBuilder.class.getName()) != null) {
                return;
            }
            TextView button = new TextView(mActivity);
            button.setTag(FloatBuilder.class.getName());
            button.setContentDescription(HookHelper.VIEW_DO_NOT_WRAPPER);
            button.setText("热");
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            GradientDrawable round = new GradientDrawable();
            round.setShape(GradientDrawable.OVAL);
            round.setColor(Color.parseColor("#E65100"));
            button.setBackground(round);
            int size = (int) (44 * mActivity.getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, DataPrepareActivity.class);
                    intent.putExtra(DataPrepareService.EXTRA_HOT_MAP_PAGE, mActivity.getClass().getName());
                    intent.putExtra(DataPrepareService.EXTRA_USER_TYPE, mUserType);
                    mActivity.startActivity(intent);
                }
            });
            content.addView(button, params);
        }
    }
}
