package com.lanvitor.android.sdk.shareaction.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.shareimp.ActionQueue;

/**
 * 钉钉分享结果回调页面。钉钉把结果发给 {包名}.ddshare.DDShareActivity，
 * AndroidManifest 中以该名称声明本页面的别名（activity-alias）。
 */
public class DDShareActivity extends Activity implements IDDAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from handleIntent is printed and swallowed here.
        try {
            ShareEngine.getIDDAPIEngine().handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new result instead of the intent that first
        // started the page.
        setIntent(intent);
        ShareEngine.getIDDAPIEngine().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The callback is popped before the queue is cleared. A null here means no share was
        // waiting, and only finish runs.
        IShareActionCallBack shareActionCallBack = ActionQueue.INSTANCE.popQueue();
        ActionQueue.INSTANCE.clearWorkingQueue();
        if (shareActionCallBack != null) {
            // ERR_OK maps to onComplete and a user cancel to onCancel. Any other code goes to
            // onError with DingTalk's message.
            if (baseResp.mErrCode == BaseResp.ErrCode.ERR_OK) {
                shareActionCallBack.onComplete();
            } else if (baseResp.mErrCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                shareActionCallBack.onCancel();
            } else {
                shareActionCallBack.onError(baseResp.mErrStr);
            }
        }
        // Runs whether or not a callback was waiting, so the page closes after every answer.
        finish();
    }
}
