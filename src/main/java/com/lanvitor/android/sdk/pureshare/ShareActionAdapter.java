package com.lanvitor.android.sdk.pureshare;

import com.lanvitor.android.sdk.pureshare.action.IShareResultCallBack;
import com.lanvitor.android.sdk.pureshare.adapter.DefaultShareActionAdapter;
import com.lanvitor.android.sdk.pureshare.adapter.MiniProShareActionAdapter;
import com.lanvitor.android.sdk.pureshare.adapter.WeChatShareActionAdapter;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;

/**
 * 渠道的分享结果回调转为分享面板的结果（IShareResultCallBack）：微信、小程序和其他渠道各有适配
 */
class ShareActionAdapter {

    /**
     * Dispatches on type.getType(). TYPE_CHAT and TYPE_CIRCLE share the WeChat adapter. The mini
     * program adapter gets true. Every other type, including custom ones, falls to the default
     * adapter.
     */
    static IShareActionCallBack getInstance(ShareOperationType type, ShareModel model, IShareResultCallBack callBack) {
        switch (type.getType()) {
            case ShareOperationType.TYPE_CHAT:
            case ShareOperationType.TYPE_CIRCLE:
                return new WeChatShareActionAdapter(type, model, callBack);
            case ShareOperationType.TYPE_MINI_PROGRAM:
                return new MiniProShareActionAdapter(type, model, true, callBack);
            default:
                return new DefaultShareActionAdapter(type, model, callBack);
        }
    }
}
