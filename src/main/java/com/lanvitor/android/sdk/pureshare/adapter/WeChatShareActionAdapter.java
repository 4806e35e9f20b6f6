/*
 * Wraps the WeChat share action so it reports its outcome to IShareResultCallBack, tagged with the
 * stored model and operation type. Each override calls the base method first, then reports
 * complete as 1, error as 0 and cancel as -1.
 */
package com.lanvitor.android.sdk.pureshare.adapter;

import com.lanvitor.android.sdk.pureshare.action.IShareResultCallBack;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;
import com.lanvitor.android.sdk.shareaction.shareimp.WechatShareActionImp;

/**
 * description: 微信分享结果回调适配
 */
public class WeChatShareActionAdapter extends WechatShareActionImp {

    private ShareOperationType mShareOperationType;
    private ShareModel mShareModel;

    private IShareResultCallBack mShareCallBacks;

    public WeChatShareActionAdapter(ShareOperationType operationType, ShareModel model, IShareResultCallBack callBacks) {
        mShareOperationType = operationType;
        mShareModel = model;
        mShareCallBacks = callBacks;
    }

    @Override
    public void onComplete() {
        // Calling super first keeps the base handling ahead of the callback. A null callback is
        // allowed and simply skipped.
        super.onComplete();
        if (null != mShareCallBacks) {
            mShareCallBacks.onShareSocialResult(mShareModel, mShareOperationType, 1);
        }
    }

    @Override
    public void onError(String errorMsg) {
        // The callback receives status 0 but not errorMsg, which goes only to the base class.
        super.onError(errorMsg);
        if (null != mShareCallBacks) {
            mShareCallBacks.onShareSocialResult(mShareModel, mShareOperationType, 0);
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();
        if (null != mShareCallBacks) {
            mShareCallBacks.onShareSocialResult(mShareModel, mShareOperationType, -1);
        }
    }
}
