/*
 * Builds the parameter map for a recharge through a third-party channel, with the channel name
 * also sent as BANK_CODE inside the JSON extension string.
 */
package com.lanvitor.android.sdk.wallet.network.request_data;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值 使用第三方支付 请求参数结构体
 */
public final class RechargeUseThirdPartyRequestData extends HashMap<String, String> {
    public RechargeUseThirdPartyRequestData(long amountFens,
                                            String channelName,
                                            String businessCode) {
        // The amount goes as decimal text, so 1500 becomes "1500".
        put("amountFens", amountFens + "");
        put("channelName", channelName);
        put("businessCode", businessCode);

        // 额外参数，银行编码即支付渠道
        Map<String,String> extensionMap = new HashMap<>();
        extensionMap.put("callbackurl", "#");
        extensionMap.put("BANK_CODE", channelName);

        put("extension", new Gson().toJson(extensionMap));
    }
}
