/*
 * Receives the final outcome of a share and acts on it in two independent steps. When built with a
 * request code, it first returns the platform type and status to Router.invokeCallback under the
 * ShareResultKey names; the no-arg constructor keeps -1, which skips this step. It then reports
 * success events for WeChat timeline and photo shares using the car id and URL that
 * ShareClickListenerImp cached at click time, and clears that cache.
 */
package com.lanvitor.android.sdk.pureshare.open.shareimp;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.pureshare.action.IShareResultCallBack;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;
import com.lanvitor.android.sdk.pureshare.open.tool.BuryManager;
import com.lanvitor.android.sdk.pureshare.open.tool.CacheDataUtil;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;

import java.util.HashMap;
import java.util.Map;

public class ShareResultCallBackImp implements IShareResultCallBack {

    /**
     * -1 marks the absence of a router caller; a caller passing -1 explicitly gets the same
     * no-callback behaviour.
     */
    private int mRequestCode = -1;

    public ShareResultCallBackImp() {

    }

    public ShareResultCallBackImp(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    @Override
    public void onShareSocialResult(ShareModel shareModel, ShareOperationType type, int status) {
        // report the share result back to the router caller
        if (mRequestCode != -1) {
            Map<String, Object> params = new HashMap<>(3);
            // Example: with request code 7, a TYPE_CIRCLE share with status 1 sends
            // {sharePlatform: type.getType(), shareResult: 1} to callback 7; the status is passed
            // through unchanged, whatever its value.
            params.put(ShareResultKey.KEY_SHARE_PLATFORM, type.getType());
            params.put(ShareResultKey.KEY_SHARE_RESULT, status);
            Router.invokeCallback(mRequestCode, params);
        }

        int changedType = type.getType();
        // Only TYPE_PHOTO and TYPE_CIRCLE with status 1 trigger a success event; other types and other
        // statuses leave the cached car id and URL in place.
        switch (changedType) {
            case ShareOperationType.TYPE_CIRCLE:
                // 微信朋友圈分享成功，打点
                if (status == 1) {
                    BuryManager.bury("share_channel_circle_success", CacheDataUtil.getCachedCarId(), CacheDataUtil.getCachedShareUrl());
                    CacheDataUtil.removeCachedCarId();
                    CacheDataUtil.removeCachedShareUrl();
                }
                break;
            case ShareOperationType.TYPE_PHOTO:
                // 美图分享成功，打点
                if (status == 1) {
                    BuryManager.bury("dfc_meitu_share_circle_success", CacheDataUtil.getCachedCarId(), CacheDataUtil.getCachedShareUrl());
                    CacheDataUtil.removeCachedCarId();
                    CacheDataUtil.removeCachedShareUrl();
                }
                break;
            default:
                break;
        }
    }

    public interface ShareResultKey {

        String KEY_SHARE_PLATFORM = "sharePlatform";

        String KEY_SHARE_RESULT = "shareResult";
    }
}
