package com.lanvitor.android.sdk.shareaction.rxprocess.env;

import com.lanvitor.android.sdk.shareaction.ShareEngine;

import io.reactivex.functions.Predicate;

/**
 * 钉钉分享环境：已配置钉钉分享且已安装钉钉
 */
public class CheckDingDingEnv<T> implements Predicate<T> {

    @Override
    public boolean test(T t) {
        // The null check comes before isDDAppInstalled, so an unset engine gives false instead of
        // an exception.
        return ShareEngine.isHasDingDingEnv() && ShareEngine.getIDDAPIEngine() != null
            && ShareEngine.getIDDAPIEngine().isDDAppInstalled();
    }
}
