/*
 * Wraps the mini program share action so its outcome reaches IShareResultCallBack along with the
 * model and operation type. The platform flag goes straight to the base constructor. Complete
 * reports 1, error 0 and cancel -1, each after the base method runs.
 */
package com.lanvitor.android.sdk.pureshare.adapter;

import com.lanvitor.android.sdk.pureshare.action.IShareResultCallBack;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;
import com.lanvitor.android.sdk.shareaction.shareimp.MiniProgramActionImp;

/**
 * description: 回调
 */
public class MiniProShareActionAdapter extends MiniProgramActionImp {

    private ShareOperationType mShareOperationType;
    private ShareModel mShareModel;
    private IShareResultCallBack mShareCallBacks;

    public MiniProShareActionAdapter(ShareOperationType operationType, ShareModel model, boolean useTencentPlatform, IShareResultCallBack callBacks) {
        super(useTencentPlatform);
        mShareOperationType = operationType;
        mShareModel = model;
        mShareCallBacks = callBacks;
    }

    @Override
    public void onComplete() {
        // Base behaviour first, then the callback; with a null callback only the base method runs.
        super.onComplete();
        if (null != mShareCallBacks) {
            mShareCallBacks.onShareSocialResult(mShareModel, mShareOperationType, 1);
        }
    }

    @Override
    public void onError(String errorMsg) {
        // errorMsg is handed only to the base class; the callback learns just that the share
        // failed (0).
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
