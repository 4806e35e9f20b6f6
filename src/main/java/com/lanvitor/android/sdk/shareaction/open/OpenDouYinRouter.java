/*
 * Static entry points for a router: one launches the app through ShareEngine, the other starts its
 * authorization. open passes a callback that ignores every outcome, so its requestCode is never
 * used. auth turns the engine's outcome into a Map with a "success" flag plus either "code" or
 * "message". It delivers that map through Router.invokeCallback under the caller's requestCode,
 * which is how the caller matches the reply to its request.
 */
package com.lanvitor.android.sdk.shareaction.open;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallbackCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * 路由
 */
public class OpenDouYinRouter {

    /**
     * 调起抖音
     *
     * @param activity 谁调用谁就监听
     */
    @SuppressWarnings("unused")
    public static void open(Activity activity, int requestCode) {
        // The share model is passed as null; every callback body is empty, so no result goes back
        // to the caller.
        ShareEngine.openDouYin(activity, null, new IShareActionCallBack() {
            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 授权
     *
     * @param activity
     */
    @SuppressWarnings("unused")
    public static void auth(Activity activity, final int requestCode) {
        ShareEngine.authDouYin(activity, null, new IShareActionCallbackCompat<BaseResp>() {
            @Override
            public void onComplete(BaseResp baseResp) {
                // The completed response is cast to Authorization.Response so that its authCode
                // can be sent back under the key "code".
                Authorization.Response resp = (Authorization.Response) baseResp;
                Map<String, Object> result = new HashMap<>();
                result.put("success", true);
                result.put("code", resp.authCode);
                Router.invokeCallback(requestCode, result);
            }

            @Override
            public void onError(String errorMessage) {
                Map<String, Object> result = new HashMap<>();
                result.put("success", false);
                result.put("message", errorMessage);
                Router.invokeCallback(requestCode, result);
            }

            @Override
            public void onCancel() {
                Map<String, Object> result = new HashMap<>();
                result.put("success", false);
                // Cancellation also reports success false but with an empty message, so a caller
                // can tell it from an error only by that empty text.
                result.put("message", "");
                Router.invokeCallback(requestCode, result);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
