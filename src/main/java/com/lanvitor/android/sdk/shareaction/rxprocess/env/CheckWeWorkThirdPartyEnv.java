package com.lanvitor.android.sdk.shareaction.rxprocess.env;

import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.util.ShareConfigUtil;

import io.reactivex.functions.Predicate;

/**
 * 企业微信（第三方分享，不需要SDK）：已安装企业微信
 */
public class CheckWeWorkThirdPartyEnv<T> implements Predicate<T> {

    @Override
    public boolean test(T t) {
        // No configuration flag is checked; whether WeWork is installed alone decides.
        return ShareConfigUtil.isAppInstalled(ShareEngine.getContext(), "com.tencent.wework");
    }
}
