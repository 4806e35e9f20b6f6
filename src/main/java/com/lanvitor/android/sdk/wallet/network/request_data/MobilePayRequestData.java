/*
 * Flattens prepared order data, the chosen channel, an optional quick-pay card and the password
 * into a string-to-string map used as payment request parameters. Nested parts are turned into
 * JSON text, so every value stays a string.
 */
package com.lanvitor.android.sdk.wallet.network.request_data;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanvitor.android.sdk.wallet.api.model.PayPrepareInfo;
import com.lanvitor.android.sdk.wallet.model_helper.items.BankCardInfo;
import com.lanvitor.android.sdk.wallet.utils.MoneyUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付请求参数结构体
 */
public final class MobilePayRequestData extends HashMap<String, String> {
    public MobilePayRequestData(String payChannelName,
                                PayPrepareInfo prepareData,
                                BankCardInfo quickPayChosenCard,
                                String password) {
        // Concatenating with an empty string turns the long from MoneyUtil.toCent into its decimal
        // text.
        put("amountFens", "" + MoneyUtil.toCent(prepareData.getMoney_amount()));
        put("channelName", payChannelName);
        put("businessCode", prepareData.getBusiness_code());
        // The quick-pay extension is added only when a card is chosen; otherwise the key is absent
        // rather than null.
        if (quickPayChosenCard != null) {
            Map<String, String> stringStringMap = new HashMap<>();
            stringStringMap.put("cardNo", quickPayChosenCard.getBankCardNo());
            stringStringMap.put("bankName", quickPayChosenCard.getBankName());
            stringStringMap.put("routeChannel", quickPayChosenCard.getChannel());
            put("quickpayExtension", new Gson().toJson(stringStringMap));
        }
        put("orderId", prepareData.getOrderId());
        put("tradeList", prepareData.getTrade_list());
        put("sign", prepareData.getSign());
        put("sellerAccType", prepareData.getSeller_acc_type());
        put("vPwd", password);
        // orderInfoExtension is likewise omitted when the prepared data carries no extension
        // object.
        JsonObject order_info_extension = prepareData.getOrder_info_extension();
        if (order_info_extension != null) {
            put("orderInfoExtension", order_info_extension.toString());
        }
    }
}
