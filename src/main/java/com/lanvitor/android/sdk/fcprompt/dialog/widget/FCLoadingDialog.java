package com.lanvitor.android.sdk.fcprompt.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dark box with a spinner and an optional message, shown while work is in progress.
 */
public class FCLoadingDialog extends Dialog {

    public FCLoadingDialog(Context context) {
        this(context, null);
    }

    public FCLoadingDialog(Context context, String message) {
        super(context);
        // 16 dp in pixels, for example 48 at density 3. The corner radius and the text gap are
        // half of it.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Black at 0xCC/0xFF (about 80%) opacity.
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2f);
        box.setBackground(background);
        box.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setText(message);
            text.setPadding(0, padding / 2, 0, 0);
            box.addView(text);
        }
        setContentView(box);
        if (getWindow() != null) {
            // A GradientDrawable with no colour draws nothing, so the window's own frame goes and
            // only the rounded box shows.
            getWindow().setBackgroundDrawable(new GradientDrawable());
        }
        // The back key still cancels the dialog, since it stays cancelable.
        setCanceledOnTouchOutside(false);
    }
}
