/*
 * Builds the parameter map for a wallet recharge paid by quick pay, fixing the channel to QUICKPAY
 * and packing card and order details into one JSON string under extension.
 */
package com.lanvitor.android.sdk.wallet.network.request_data;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.wallet.model_helper.items.BankCardInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值 使用快捷支付 请求参数
 */
public final class RechargeUseQuickPayRequestData extends HashMap<String, String> {
    public RechargeUseQuickPayRequestData(long amountFens,
                                          String businessCode,
                                          String password,
                                          String orderNo,
                                          BankCardInfo bankCardInfo) {
        put("amountFens", amountFens + "");
        put("channelName", "QUICKPAY");
        put("businessCode", businessCode);
        put("vPwd", password);
        // bankCardInfo must be non-null; its channel is sent as BANK_CODE, and Gson writes the map
        // as JSON object text whose key order is not guaranteed.
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("callbackurl", "#");
        stringStringMap.put("BANK_CODE", bankCardInfo.getChannel());
        stringStringMap.put("outOrderNo", orderNo);
        stringStringMap.put("cardNo", bankCardInfo.getBankCardNo());
        stringStringMap.put("bankName", bankCardInfo.getBankName());
        put("extension", new Gson().toJson(stringStringMap));
    }
}
