package com.lanvitor.android.sdk.wallet.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanvitor.android.sdk.wallet.R;

/**
 * Tells what the bank's reserved phone is: the number given to the bank when the card was opened.
 */
public class BankPhoneInfoDialog extends BaseDialog {

    /**
     * The theme is passed on unchanged to the dialog window.
     */
    public BankPhoneInfoDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_dialog_bank_phone_info);
        // Confirm only closes the dialog; nothing is reported back.
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
