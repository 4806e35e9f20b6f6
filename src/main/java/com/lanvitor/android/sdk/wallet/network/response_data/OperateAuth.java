package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * Description：运营实名认证
 */

public class OperateAuth implements Serializable {
    /**
     * A boolean here, unlike the int hasOperateAuth in AuditInfo.
     */
    public boolean hasOperateAuth;// 是否显示运营实名认证入口  true 显示入口 false 不显示入口
}
