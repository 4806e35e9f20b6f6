package com.lanvitor.android.jarvis.webview.core.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * The spinner shown while an offline bundle is being made ready.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Not cancelable, so back cannot dismiss it while the bundle is made ready.
        setCancelable(false);
        setContentView(new ProgressBar(context));
        if (getWindow() != null) {
            // A transparent window background, so only the spinner shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
