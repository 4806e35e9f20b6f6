package com.lanvitor.android.sdk.wallet.dialogs;

import android.app.Dialog;
import android.content.Context;

/**
 * Common parent of the wallet's dialogs.
 */
public class BaseDialog extends Dialog {

    /**
     * The theme is a style resource for the dialog window.
     */
    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
