// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): Douyin's answer; code 0
// is success and ERROR_CANCEL a cancel by the user.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public static final int ERROR_CANCEL = -2;

    public int errorCode;
    public String errorMsg;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean isCancel() {
        return errorCode == ERROR_CANCEL;
    }
}
