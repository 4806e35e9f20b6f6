package com.lanvitor.android.sdk.shareaction.interfaces;

/**
 * 带有渠道原始返回结果的回调，成功时在 onComplete() 之后回调 onComplete(T)
 */
public interface IShareActionCallbackCompat<T> extends IShareActionCallBack {

    /**
     * Takes the channel's raw result, and is called only on success.
     */
    void onComplete(T response);
}
