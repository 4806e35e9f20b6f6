/*
 * Starts the transaction-record activity from the given context; openPresent is a plain alias for
 * open.
 */
package com.lanvitor.android.sdk.wallet.utils;

import android.content.Context;
import android.content.Intent;

import com.lanvitor.android.sdk.wallet.activity.TransRecordActivity;

public class OpenBillList {
    public static void openPresent(Context context){
        open(context);
    }

    public static void open(Context context){
        Intent intent = new Intent(context, TransRecordActivity.class);
        context.startActivity(intent);
    }
}
