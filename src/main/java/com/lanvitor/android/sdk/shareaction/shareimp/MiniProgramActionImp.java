package com.lanvitor.android.sdk.shareaction.shareimp;

/**
 * 小程序分享结果回调
 */
public class MiniProgramActionImp extends DefaultActionImp {

    /**
     * 是否通过腾讯开放平台（微信）分享
     */
    private final boolean mUseTencentPlatform;

    /**
     * The platform choice is fixed when the callback is made.
     */
    public MiniProgramActionImp(boolean useTencentPlatform) {
        mUseTencentPlatform = useTencentPlatform;
    }
}
