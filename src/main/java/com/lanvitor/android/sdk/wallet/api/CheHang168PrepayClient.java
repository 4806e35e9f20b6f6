/*
 * Package-private PrepayResClient implementation whose three calls go to the trade base URL. They
 * prepare a payment for an order, fetch that order's trade records, and report a trade as paid and
 * in process. Each call builds a fresh HashMap of snake_case parameters. The first two parse typed
 * responses, PayPrepareInfo and TradeRecords, through requestObject, while the last posts through
 * post without a Context.
 */
package com.lanvitor.android.sdk.wallet.api;

import android.content.Context;

import com.lanvitor.android.sdk.wallet.api.model.PayPrepareInfo;
import com.lanvitor.android.sdk.wallet.api.model.TradeRecords;

import java.util.HashMap;
import java.util.Map;

/**
 * 车行168 交易接口的预支付客户端
 */
class CheHang168PrepayClient extends PrepayResClient {
    private static final String URL_168_PERPARE_PAY = "app/trade/prepare_pay.json";
    private static final String URL_168_TRADE_RECORDS = "app/trade/trade_records.json";
    private static final String URL_168_PAID_IN_PROCESS = "app/trade/paid_in_process.json";

    @Override
    protected String getBaseUrl() {
        return Constant.BASE_URL_168_TRADE;
    }

    @Override
    public void preparePay(Context context, String orderCode, String amount, String payerId, String payerType,
                           ResponseCallBack callBack) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("order_code", orderCode);
        params.put("amount", amount);
        params.put("payer_id", payerId);
        params.put("payer_type", payerType);
        // Passes 1 as the int argument to requestObject, where getTradeRecords passes 0.
        requestObject(context, 1, URL_168_PERPARE_PAY, params, PayPrepareInfo.class, callBack);
    }

    @Override
    public void getTradeRecords(Context context, String orderCode, ResponseCallBack callBack) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("order_code", orderCode);
        // Parsed into TradeRecords, whose nested TradeRecord is the row type that
        // SeparateOrdersAdapter displays.
        requestObject(context, 0, URL_168_TRADE_RECORDS, params, TradeRecords.class, callBack);
    }

    @Override
    public void paidInProcess(String tradeCode, ResponseCallBack callBack) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("trade_code", tradeCode);
        // Goes through post, as AuthenticateRestClient does, so no Context or response class is
        // passed here.
        post(URL_168_PAID_IN_PROCESS, params, callBack);
    }

}
