package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import android.content.Intent;

import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;

/**
 * 分享链接到企业微信（第三方分享，不经过SDK）：以文本发送给企业微信，企业微信不返回结果，交出即完成
 */
public class WebPageToWeWorkThirdParty extends ShareChannelSubscriber<ShareModel> {

    public WebPageToWeWorkThirdParty(IShareActionCallBack iShareActionCallBack) {
        super(iShareActionCallBack);
    }

    @Override
    protected void share(ShareModel shareModel) {
        Intent intent = new Intent(Intent.ACTION_SEND)
            .setPackage("com.tencent.wework")
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, shareModel.getLinkUrl())
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK lets the engine's context start the activity even when it is not
        // an Activity. Without WeWork installed, startActivity throws ActivityNotFoundException.
        ShareEngine.getContext().startActivity(intent);
        completeNow();
    }
}
