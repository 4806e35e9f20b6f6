/*
 * Checks an ApiResult for the code "00P4" and, on a match, posts a confirm dialog to the
 * activity's UI thread and returns true so the caller can stop; any other code returns false and
 * shows nothing.
 */
package com.fenvetix.cashier.alarm;

import android.app.Activity;

import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.ui.custom.DialogCreator;

public class CardLimitChecker {

    public static boolean showLimitDialog(final Activity activity, final ApiResult apiResult) {
        boolean isNeedExit = false;
        if ("00P4".equals(apiResult.code)) {
            // 转出卡张数超限，提示申请增加
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogCreator.createConfirmDialog(activity, "立即申请", "你的转出卡张数超限，点击“立即申请”可增加您的可用银行卡数量")
                            .show();
                }
            });
            isNeedExit = true;
        }
        return isNeedExit;
    }

}
