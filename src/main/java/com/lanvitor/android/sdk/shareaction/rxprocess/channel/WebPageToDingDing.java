package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;

/**
 * 分享网页到钉钉：标题、描述、链接和图标地址；钉钉的结果返回到 DDShareActivity
 */
public class WebPageToDingDing extends ShareChannelSubscriber<ShareModel> {

    public WebPageToDingDing(IShareActionCallBack iShareActionCallBack) {
        super(iShareActionCallBack);
    }

    @Override
    protected void share(ShareModel shareModel) {
        // The ShareModel itself is the item, so no local image step runs for DingTalk.
        DDWebpageMessage webpage = new DDWebpageMessage();
        webpage.mUrl = shareModel.getLinkUrl();
        DDMediaMessage message = new DDMediaMessage();
        message.mMediaObject = webpage;
        message.mTitle = shareModel.getTitle();
        message.mContent = shareModel.getSummary();
        // DingTalk takes the icon as an address, not as thumb bytes.
        message.mThumbUrl = shareModel.getIconUrl();
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = message;
        // false means the request was not sent. The exception routes to onError, which unqueues
        // the callback.
        if (!ShareEngine.getIDDAPIEngine().sendReq(req)) {
            throw new IllegalStateException("钉钉分享请求发送失败");
        }
    }
}
