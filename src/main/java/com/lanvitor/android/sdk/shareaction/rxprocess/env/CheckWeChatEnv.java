package com.lanvitor.android.sdk.shareaction.rxprocess.env;

import com.lanvitor.android.sdk.shareaction.ShareEngine;

import io.reactivex.functions.Predicate;

/**
 * 微信分享环境：已配置微信分享且已安装微信，否则丢弃分享（订阅者收到无结果的完成并报告失败）
 */
public class CheckWeChatEnv implements Predicate<Object> {

    @Override
    public boolean test(Object o) {
        // An unset WeChat engine gives false here rather than throwing.
        return ShareEngine.isHasWeChatEnv() && ShareEngine.getIWXAPIEngine() != null
            && ShareEngine.getIWXAPIEngine().isWXAppInstalled();
    }
}
