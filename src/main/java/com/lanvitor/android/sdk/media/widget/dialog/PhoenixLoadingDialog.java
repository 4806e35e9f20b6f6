package com.lanvitor.android.sdk.media.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.lanvitor.android.sdk.media.R;

/**
 * A spinner shown while media are processed.
 */
public class PhoenixLoadingDialog extends Dialog {
    public PhoenixLoadingDialog(Context context) {
        super(context, R.style.style_dialog);
        setContentView(new ProgressBar(context));
        // Back and outside touches do not close it, so whoever shows it must dismiss it.
        setCancelable(false);
    }
}
