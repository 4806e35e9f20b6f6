package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.model.ImageModel;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 分享网页到微信朋友圈：标题、描述、链接，图标作为缩略图
 */
public class WebPageToWeChatCircle extends WeChatChannel<ImageModel> {

    private final ShareModel mShareModel;

    public WebPageToWeChatCircle(ShareModel shareModel, IShareActionCallBack iShareActionCallBack) {
        super(iShareActionCallBack);
        mShareModel = shareModel;
    }

    @Override
    protected void share(ImageModel icon) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mShareModel.getLinkUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = mShareModel.getTitle();
        message.description = mShareModel.getSummary();
        // The thumb data is prepared from the icon beforehand; a null leaves the post without a
        // thumbnail.
        message.thumbData = icon.getThumbData();
        // The timeline scene posts to Moments; "webpage" prefixes the transaction id.
        sendToWeChat("webpage", message, SendMessageToWX.Req.WXSceneTimeline);
    }
}
