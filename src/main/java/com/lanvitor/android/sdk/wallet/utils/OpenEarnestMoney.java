/*
 * Launches the earnest-money activity from any context; openPresent only delegates to open.
 */
package com.lanvitor.android.sdk.wallet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvitor.android.sdk.wallet.activity.EarnestMoneyActivity;

public class OpenEarnestMoney {
  public static void openPresent(Context context) {
    open(context);
  }

  public static void open(Context context) {
    Intent intent = new Intent(context, EarnestMoneyActivity.class);
    // Activity contexts launch it in their own task; SINGLE_TOP makes an instance already on top
    // receive the intent instead of a new one being created.
    if (!(context instanceof Activity)) {
      //使用application 的context 路由到其他界面时，会由于是在stack外的,会引发崩溃,所以activity外路由时需要加上FLAG_ACTIVITY_NEW_TASK
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
    context.startActivity(intent);
  }

}
