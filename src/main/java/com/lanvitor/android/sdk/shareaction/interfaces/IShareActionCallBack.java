package com.lanvitor.android.sdk.shareaction.interfaces;

/**
 * 分享结果回调：分享渠道的应用返回结果后回调
 */
public interface IShareActionCallBack {

    /**
     * Gets the channel's text, or the exception's text when a step fails.
     */
    void onError(String errorMsg);

    void onCancel();

    void onComplete();
}
