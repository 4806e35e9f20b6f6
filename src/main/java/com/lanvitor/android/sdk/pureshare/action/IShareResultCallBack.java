package com.lanvitor.android.sdk.pureshare.action;

import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;

/**
 * 分享结果：status 1 成功，0 失败，-1 取消
 */
public interface IShareResultCallBack {

    /**
     * Receives the model and type that were shared, so one callback serves every channel.
     */
    void onShareSocialResult(ShareModel shareModel, ShareOperationType type, int status);
}
