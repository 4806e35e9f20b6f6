package com.lanvitor.android.sdk.shareaction.shareimp;

import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallbackCompat;

/**
 * 抖音开放平台结果回调
 */
public class DouYinActionImpl extends DefaultActionImp implements IShareActionCallbackCompat<BaseResp> {

    /**
     * This overload does nothing with the response; the other results only log.
     */
    @Override
    public void onComplete(BaseResp response) {
    }
}
