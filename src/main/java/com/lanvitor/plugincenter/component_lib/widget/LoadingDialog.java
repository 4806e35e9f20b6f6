package com.lanvitor.plugincenter.component_lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal dialog with a spinner and a message, shown while the share form works.
 */
public class LoadingDialog extends Dialog {

    private final TextView mMessage;

    public LoadingDialog(Context context) {
        super(context);
        // Back and outside taps cannot close it, so whoever shows it must dismiss it.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        // 16dp in pixels, truncated; used around the layout and as the gap between spinner and
        // text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        mMessage.setPadding(padding, 0, 0, 0);
        layout.addView(mMessage);
        setContentView(layout);
    }

    /**
     * Updates the text if the dialog is already up, instead of showing it a second time.
     */
    public void showLoading(String message) {
        mMessage.setText(message);
        if (!isShowing()) {
            show();
        }
    }
}
