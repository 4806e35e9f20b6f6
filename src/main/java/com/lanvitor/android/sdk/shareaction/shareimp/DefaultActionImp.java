package com.lanvitor.android.sdk.shareaction.shareimp;

import android.util.Log;

import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;

/**
 * 默认的分享结果回调，只记录结果
 */
public class DefaultActionImp implements IShareActionCallBack {

    /**
     * Every result is only logged at debug level under this tag; subclasses that add nothing
     * behave the same.
     */
    private static final String TAG = "ShareAction";

    @Override
    public void onError(String errorMsg) {
        Log.d(TAG, "share error: " + errorMsg);
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "share cancelled");
    }

    @Override
    public void onComplete() {
        Log.d(TAG, "share complete");
    }
}
