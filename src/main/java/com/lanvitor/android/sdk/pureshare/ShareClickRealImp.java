package com.lanvitor.android.sdk.pureshare;

import com.lanvitor.android.sdk.pureshare.action.IShareResultCallBack;

/**
 * 分享面板默认的点击处理（接入方没有提供时使用）
 */
class ShareClickRealImp extends AbsShareClickListenerImp {

    /**
     * Adds nothing to the base class; the result callback is passed straight through.
     */
    ShareClickRealImp(IShareResultCallBack shareResultCallBack) {
        super(shareResultCallBack);
    }
}
