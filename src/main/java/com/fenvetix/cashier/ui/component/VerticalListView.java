package com.fenvetix.cashier.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cashier.model.KeyValueOption;
import com.fenvetix.cashier.util.ResourceHelper;

import java.util.List;

/**
 * Label and value rows, one under the other (rows: fenvetix_combination_label_value). A selected
 * option (the amount) is shown in the highlight colour.
 */
public class VerticalListView extends LinearLayout {

    public VerticalListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public VerticalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addList(Context context, List<KeyValueOption> options) {
        addList(context, options, false, 0);
    }

    /**
     * @param withLines    separates the rows with lines
     * @param background   the rows' background colour (a colour value), 0 for none
     */
    public void addList(Context context, List<KeyValueOption> options, boolean withLines, int background) {
        // An empty list adds nothing.
        for (KeyValueOption option : options) {
            View row = LayoutInflater.from(context).inflate(
                    ResourceHelper.getLayout(context, "fenvetix_combination_label_value"), this, false);
            TextView label = (TextView) row.findViewById(ResourceHelper.getId(context, "label"));
            TextView value = (TextView) row.findViewById(ResourceHelper.getId(context, "value"));
            label.setText(option.getName());
            value.setText(option.getValue());
            if (option.isSelected()) {
                // Only selected values are recoloured. The others keep the layout's colour.
                value.setTextColor(getResources().getColor(ResourceHelper.getColor(context, "fenvetix_orange")));
            }
            // 0 means no background, so a fully transparent colour cannot be requested.
            if (background != 0) {
                row.setBackgroundColor(background);
            }
            // A line goes only after an existing child. A second addList call therefore also gets
            // a line before its first row.
            if (withLines && getChildCount() > 0) {
                View line = new View(context);
                line.setBackgroundColor(getResources().getColor(ResourceHelper.getColor(context, "fenvetix_gray_line")));
                // The height is 1 pixel, not 1 dp.
                addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
            }
            addView(row);
        }
    }
}
