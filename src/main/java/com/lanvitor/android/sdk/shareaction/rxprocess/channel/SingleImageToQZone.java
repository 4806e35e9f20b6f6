package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import com.lanvitor.android.sdk.shareaction.activity.QQShareActivity;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;

/**
 * 分享单张图片到QQ空间
 */
public class SingleImageToQZone extends QQChannel<String> {

    public SingleImageToQZone(IShareActionCallBack iShareActionCallBack) {
        super(iShareActionCallBack);
    }

    @Override
    protected void share(String data) {
        // The single image goes as one string extra; the "qzone" protocol sends it to QZone.
        start(qqShareIntent("qzone:singleImage").putExtra(QQShareActivity.KEY_SHARE_DATA, data));
    }
}
