// Stand-in for the ICBC pay SDK's ICBCAPI (a payment service, not served and not rebuilt). It
// keeps the last request sent and the screen it came from; no payment is made.
package com.icbc.paysdk;

import android.app.Activity;

import com.icbc.paysdk.model.PayReq;

public class ICBCAPI {
    private static final ICBCAPI INSTANCE = new ICBCAPI();
    private PayReq mLastRequest;
    private Activity mLastActivity;

    public static ICBCAPI getInstance() {
        return INSTANCE;
    }

    public void sendReq(Activity activity, PayReq req) {
        mLastActivity = activity;
        mLastRequest = req;
    }

    public PayReq getLastRequest() {
        return mLastRequest;
    }

    public Activity getLastActivity() {
        return mLastActivity;
    }
}
