/*
 * Stand-in for the Alipay Android SDK's PayTask (not served), with the member the wallet calls.
 * Alipay's service is not rebuilt: every payment is answered as not paid (cancelled by the user).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * @return Alipay's answer, "resultStatus={code};memo={...};result={...}"
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
