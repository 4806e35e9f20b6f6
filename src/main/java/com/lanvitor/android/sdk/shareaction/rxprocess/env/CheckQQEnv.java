package com.lanvitor.android.sdk.shareaction.rxprocess.env;

import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.util.ShareConfigUtil;

import io.reactivex.functions.Predicate;

/**
 * QQ分享环境：已配置QQ分享且已安装QQ
 */
public class CheckQQEnv<T> implements Predicate<T> {

    @Override
    public boolean test(T t) {
        // The configured flag is tested first; the package lookup runs only when it is true.
        return ShareEngine.isHasQQEnv()
            && ShareConfigUtil.isAppInstalled(ShareEngine.getContext(), "com.tencent.mobileqq");
    }
}
