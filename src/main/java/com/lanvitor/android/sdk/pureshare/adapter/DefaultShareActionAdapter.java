/*
 * Wraps the default share action so each outcome is reported through IShareResultCallBack, tagged
 * with the share model and operation type given at construction. Complete, error and cancel each
 * first run the base behaviour and then report 1, 0 or -1.
 */
package com.lanvitor.android.sdk.pureshare.adapter;

import com.lanvitor.android.sdk.pureshare.action.IShareResultCallBack;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;
import com.lanvitor.android.sdk.shareaction.shareimp.DefaultActionImp;

/**
 * description: 分享结果回调适配
 */
public class DefaultShareActionAdapter extends DefaultActionImp {

    private ShareOperationType mShareOperationType;
    private ShareModel mShareModel;

    private IShareResultCallBack mShareCallBacks;

    public DefaultShareActionAdapter(ShareOperationType operationType, ShareModel model, IShareResultCallBack callBacks) {
        mShareOperationType = operationType;
        mShareModel = model;
        mShareCallBacks = callBacks;
    }

    @Override
    public void onComplete() {
        // The base implementation runs before the callback, so its own handling happens first. A
        // null callback makes these overrides behave like the base class.
        super.onComplete();
        if (null != mShareCallBacks) {
            mShareCallBacks.onShareSocialResult(mShareModel, mShareOperationType, 1);
        }
    }

    @Override
    public void onError(String errorMsg) {
        // The error message reaches only the base class; the callback gets the status 0 without
        // the text.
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
