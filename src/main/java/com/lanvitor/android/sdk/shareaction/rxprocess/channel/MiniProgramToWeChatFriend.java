package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.model.ImageModel;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

/**
 * 分享小程序到微信好友：小程序原始id、页面路径、版本类型，链接用于不支持小程序的低版本微信
 */
public class MiniProgramToWeChatFriend extends WeChatChannel<ImageModel> {

    private final ShareModel mShareModel;

    public MiniProgramToWeChatFriend(ShareModel shareModel, IShareActionCallBack iShareActionCallBack) {
        super(iShareActionCallBack);
        mShareModel = shareModel;
    }

    @Override
    protected void share(ImageModel cover) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        // WeChat versions that cannot open mini programs use this link instead.
        miniProgram.webpageUrl = mShareModel.getLinkUrl();
        miniProgram.userName = mShareModel.getMiniProgramOriginID();
        miniProgram.path = mShareModel.getMiniProgramPath();
        miniProgram.miniprogramType = mShareModel.getMiniProgramType();
        WXMediaMessage message = new WXMediaMessage(miniProgram);
        message.title = mShareModel.getTitle();
        message.description = mShareModel.getSummary();
        // The cover's thumb data is the card picture; when it is null the card has none.
        message.thumbData = cover.getThumbData();
        // Mini programs are sent only to chats here, through the session scene.
        sendToWeChat("miniProgram", message, SendMessageToWX.Req.WXSceneSession);
    }
}
