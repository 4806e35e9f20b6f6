package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import com.lanvitor.android.sdk.shareaction.activity.QQShareActivity;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;

import java.util.ArrayList;

/**
 * 分享多张图片到QQ空间
 */
public class MutiImageToQZone extends QQChannel<ArrayList<String>> {

    public MutiImageToQZone(IShareActionCallBack iShareActionCallBack) {
        super(iShareActionCallBack);
    }

    @Override
    protected void share(ArrayList<String> data) {
        // The list travels as a string-list extra. The protocol string tells QQShareActivity which
        // kind of share to run.
        start(qqShareIntent("qzone:mutilImages").putStringArrayListExtra(QQShareActivity.KEY_SHARE_DATA, data));
    }
}
