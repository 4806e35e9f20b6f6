package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.model.ImageModel;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * 分享图片到微信朋友圈
 */
public class ImageToWeChatCircle extends WeChatChannel<ImageModel> {

    public ImageToWeChatCircle(IShareActionCallBack iShareActionCallBack) {
        super(iShareActionCallBack);
    }

    @Override
    protected void share(ImageModel imageModel) {
        WXImageObject imageObject = new WXImageObject();
        // WeChat reads the picture from this local path.
        imageObject.setImagePath(imageModel.getImagePath());
        WXMediaMessage message = new WXMediaMessage(imageObject);
        // Stays null when the model has no thumbnail set.
        message.thumbData = imageModel.getThumbData();
        // The timeline scene posts to Moments; "img" prefixes the transaction id.
        sendToWeChat("img", message, SendMessageToWX.Req.WXSceneTimeline);
    }
}
