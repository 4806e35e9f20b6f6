package com.lanvitor.android.sdk.shareaction.rxprocess.env;

import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.util.ShareConfigUtil;

import io.reactivex.functions.Predicate;

/**
 * 抖音开放平台环境：已配置抖音且已安装抖音
 */
public class CheckDouYinEnv<T> implements Predicate<T> {

    @Override
    public boolean test(T t) {
        // Douyin is found by its package name, not through an SDK engine.
        return ShareEngine.isHasDouYinEnv()
            && ShareConfigUtil.isAppInstalled(ShareEngine.getContext(), "com.ss.android.ugc.aweme");
    }
}
