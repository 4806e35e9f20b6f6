package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * Sends a message to WeChat through its SDK; WeChat's answer comes back to the WXEntryActivity.
 */
abstract class WeChatChannel<T> extends ShareChannelSubscriber<T> {

    WeChatChannel(IShareActionCallBack iShareActionCallBack) {
        super(iShareActionCallBack);
    }

    void sendToWeChat(String type, WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Prefixes the type to the current milliseconds; for example "img" at 1234 ms gives
        // "img1234".
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // false means the SDK did not send the request. Throwing here reaches onError through
        // onNext.
        if (!ShareEngine.getIWXAPIEngine().sendReq(req)) {
            throw new IllegalStateException("微信分享请求发送失败");
        }
    }
}
