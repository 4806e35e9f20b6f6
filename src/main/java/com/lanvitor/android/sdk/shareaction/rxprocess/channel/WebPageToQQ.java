package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import com.lanvitor.android.sdk.shareaction.activity.QQShareActivity;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;

/**
 * 分享网页（图文）到QQ好友
 */
public class WebPageToQQ extends QQChannel<ShareModel> {

    public WebPageToQQ(IShareActionCallBack iShareActionCallBack) {
        super(iShareActionCallBack);
    }

    @Override
    protected void share(ShareModel data) {
        // The whole ShareModel goes as an extra, so it must stay a type that putExtra accepts.
        start(qqShareIntent("qq:imageText").putExtra(QQShareActivity.KEY_SHARE_DATA, data));
    }
}
