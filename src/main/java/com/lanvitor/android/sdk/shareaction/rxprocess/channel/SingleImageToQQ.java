package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import com.lanvitor.android.sdk.shareaction.activity.QQShareActivity;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;

/**
 * 分享单张图片到QQ好友
 */
public class SingleImageToQQ extends QQChannel<String> {

    public SingleImageToQQ(IShareActionCallBack iShareActionCallBack) {
        super(iShareActionCallBack);
    }

    @Override
    protected void share(String data) {
        // The single image goes as one string extra; QQ's answer reaches the queued callback.
        start(qqShareIntent("qq:singleImage").putExtra(QQShareActivity.KEY_SHARE_DATA, data));
    }
}
