package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

/**
 * 分享纯文本（标题）到微信好友
 */
public class TextWeChatFriend extends WeChatChannel<String> {

    private final ShareModel mShareModel;

    public TextWeChatFriend(ShareModel shareModel, IShareActionCallBack iShareActionCallBack) {
        super(iShareActionCallBack);
        mShareModel = shareModel;
    }

    @Override
    protected void share(String title) {
        // The emitted title argument is not used; both the text and the description come from the
        // model's title.
        WXMediaMessage message = new WXMediaMessage(new WXTextObject(mShareModel.getTitle()));
        message.description = mShareModel.getTitle();
        // The session scene sends to a chat; "text" prefixes the transaction id.
        sendToWeChat("text", message, SendMessageToWX.Req.WXSceneSession);
    }
}
