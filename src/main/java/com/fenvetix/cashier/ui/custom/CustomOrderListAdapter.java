package com.fenvetix.cashier.ui.custom;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cashier.datadefine.TimedSetting;
import com.fenvetix.cashier.util.ResourceHelper;

import java.util.List;

/**
 * Writes label and value rows (fenvetix_combination_label_value) into the screen's
 * "custom_order_list" container.
 */
public class CustomOrderListAdapter {
    private final Activity activity;
    private final List<TimedSetting> items;
    private boolean formatString = true;
    private int textSize;

    public CustomOrderListAdapter(Activity activity, List<TimedSetting> items) {
        this.activity = activity;
        this.items = items;
    }

    /** With formatting, each label ends in a colon. */
    public void setFormatString(boolean formatString) {
        this.formatString = formatString;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setDataToLayout() {
        // The screen's layout must hold a LinearLayout with the id custom_order_list, or the cast
        // or the call below fails.
        LinearLayout container = (LinearLayout) activity.findViewById(ResourceHelper.getId(activity, "custom_order_list"));
        // Rows from an earlier call are removed, so calling again redraws the list rather than
        // adding to it.
        container.removeAllViews();
        for (TimedSetting item : items) {
            // The container is passed so the row's own layout parameters apply, but the row is
            // attached only by addView below.
            View row = LayoutInflater.from(activity).inflate(
                    ResourceHelper.getLayout(activity, "fenvetix_combination_label_value"), container, false);
            TextView label = (TextView) row.findViewById(ResourceHelper.getId(activity, "label"));
            TextView value = (TextView) row.findViewById(ResourceHelper.getId(activity, "value"));
            // A full-width colon is appended.
            label.setText(formatString ? item.key + "：" : item.key);
            value.setText(item.value);
            // A size of 0, the default, keeps the size from the layout; setTextSize takes sp.
            if (textSize > 0) {
                label.setTextSize(textSize);
                value.setTextSize(textSize);
            }
            container.addView(row);
        }
    }
}
