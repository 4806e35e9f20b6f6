/*
 * Shows the outcome of one transaction from three intent extras: a type code, a success flag and
 * an amount string. onCreate maps the type code to a fixed Chinese action word and builds the
 * title from that word plus a success or failure word. It picks the matching icon and writes the
 * message, and the cancel view finishes the screen.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;

/**
 * 交易结果
 */
public class TransResultActivity extends BaseActivity {
    private static final String KEY_TRANSACTION_TYPE = "TRANSACTION_TYPE";
    private static final String KEY_RESULT = "RESULT";
    private static final String KEY_TRANSACTION_AMOUNT = "TRANSACTION_AMOUNT";

    public static void start(Context context, String transType, boolean result, String amount) {
        Intent starter = new Intent(context, TransResultActivity.class);
        starter.putExtra(KEY_TRANSACTION_TYPE, transType);
        starter.putExtra(KEY_RESULT, result);
        starter.putExtra(KEY_TRANSACTION_AMOUNT, amount);

        // A context that is not an Activity has no task to launch into, so FLAG_ACTIVITY_NEW_TASK
        // is added, as startActivity requires from such a context.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_transaction_result);

        Intent starter = getIntent();
        String transType = starter.getStringExtra(KEY_TRANSACTION_TYPE);
        // If the result extra is missing, it defaults to false and the failure screen is shown.
        boolean result = starter.getBooleanExtra(KEY_RESULT, false);
        String amount = starter.getStringExtra(KEY_TRANSACTION_AMOUNT);

        ImageView iv_result = (ImageView) findViewById(R.id.iv_result);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_message = (TextView) findViewById(R.id.tv_message);

        // Any other type code, or null, leaves the action word empty, so the title is only the
        // success or failure word.
        String actionType = "";
        if ("directpay".equals(transType)) {
            actionType = "收款";
        } else if ("payment".equals(transType)) {
            actionType = "支付";
        } else if ("recharge".equals(transType)) {
            actionType = "充值";
        }

        String title = actionType + (result == true ? "成功" : "失败");
        String message = title;

        // Only on success does the message differ from the title: the success word, then the
        // action word, the amount text as passed and the yuan unit, e.g. "recharge" with "10.00"
        // gives the success word, the recharge word, 10.00 and the unit. A null amount would be
        // printed as "null".
        if (result) {
            message = "成功" + actionType + amount + "元";
            iv_result.setImageResource(R.drawable.ic_result_success);
        } else {
            iv_result.setImageResource(R.drawable.ic_result_failed);
        }
        tv_message.setText(message);
        tv_title.setText(title);

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
