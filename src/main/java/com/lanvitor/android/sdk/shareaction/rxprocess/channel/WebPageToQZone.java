package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import com.lanvitor.android.sdk.shareaction.activity.QQShareActivity;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;

/**
 * 分享网页（图文）到QQ空间
 */
public class WebPageToQZone extends QQChannel<ShareModel> {

    public WebPageToQZone(IShareActionCallBack iShareActionCallBack) {
        super(iShareActionCallBack);
    }

    @Override
    protected void share(ShareModel data) {
        // The whole ShareModel goes as an extra, so it must stay a type that putExtra accepts.
        start(qqShareIntent("qzone:imageText").putExtra(QQShareActivity.KEY_SHARE_DATA, data));
    }
}
