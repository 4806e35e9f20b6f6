/*
 * Abstract base for the WeChat entry activity that receives share results from the WeChat open
 * SDK. Each incoming intent, whether at creation or through onNewIntent, goes to the shared IWXAPI
 * engine, which calls onResp. onResp pops the pending callback from ActionQueue, clears the
 * working queue, maps the response code to complete, cancel or error, and finishes the activity.
 */
package com.lanvitor.android.sdk.shareaction.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.shareimp.ActionQueue;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public abstract class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ShareEngine.getIWXAPIEngine().handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the engine read the new result instead of the launch
        // intent.
        setIntent(intent);
        ShareEngine.getIWXAPIEngine().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        IShareActionCallBack shareActionCallBack = ActionQueue.INSTANCE.popQueue();
        ActionQueue.INSTANCE.clearWorkingQueue();
        // Only ERR_OK maps to onComplete and only ERR_USER_CANCEL to onCancel. ERR_COMM,
        // ERR_SENT_FAILED and every other code go to onError with the SDK's errStr.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_COMM:
                shareActionCallBack.onError(baseResp.errStr);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                shareActionCallBack.onCancel();
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                shareActionCallBack.onError(baseResp.errStr);
                break;
            case BaseResp.ErrCode.ERR_OK:
                shareActionCallBack.onComplete();
                break;
            default:
                shareActionCallBack.onError(baseResp.errStr);
                break;
        }
        // The activity finishes after every response, so it only lives for one result.
        finish();
    }
}
