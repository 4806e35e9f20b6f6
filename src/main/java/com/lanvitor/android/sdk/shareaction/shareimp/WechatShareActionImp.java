package com.lanvitor.android.sdk.shareaction.shareimp;

/**
 * 微信分享结果回调
 */
public class WechatShareActionImp extends DefaultActionImp {
}
