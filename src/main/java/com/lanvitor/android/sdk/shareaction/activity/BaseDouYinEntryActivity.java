/*
 * Receives the result that the Douyin open SDK sends back to the app and turns it into a call on
 * the pending share callback. On creation, and again for each new intent, the intent goes to the
 * Douyin API engine, which calls back onResp or onErrorIntent on this activity. onResp takes the
 * waiting callback from ActionQueue, clears the working queue, reports success, cancel or error,
 * and closes the screen.
 */
package com.lanvitor.android.sdk.shareaction.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallbackCompat;
import com.lanvitor.android.sdk.shareaction.shareimp.ActionQueue;

/**
 * 抖音分享统一入口，需注册在AndroidManifest
 * 当前类可以不覆写，直接使用，如果自定义需要注意在此处拦截抖音分享的错误和成功
 */
public class BaseDouYinEntryActivity extends AppCompatActivity implements IApiEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ShareEngine.getDouYinApiEngine(this).handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the engine parses this result rather
        // than the one that first launched the activity.
        setIntent(intent);
        ShareEngine.getDouYinApiEngine(this).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        //取出待处理的分享请求回调
        IShareActionCallBack shareActionCallBack = ActionQueue.INSTANCE.popQueue();
        // The working queue is cleared before the callback is notified, so a callback that starts
        // another share sees an empty queue.
        ActionQueue.INSTANCE.clearWorkingQueue();
        if (baseResp.isSuccess()) {
            //分享请求请求成功(分享完成)
            shareActionCallBack.onComplete();
            // Compat callbacks get a second success call that carries the raw Douyin response,
            // after the plain onComplete.
            if (shareActionCallBack instanceof IShareActionCallbackCompat) {
                ((IShareActionCallbackCompat) shareActionCallBack).onComplete(baseResp);
            }
        } else if (baseResp.isCancel()) {
            //用户取消
            shareActionCallBack.onCancel();
        } else {
            //分享异常
            shareActionCallBack.onError(baseResp.errorMsg);
        }
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        // An intent the engine cannot parse closes the screen without notifying any callback.
        finish();
    }
}
