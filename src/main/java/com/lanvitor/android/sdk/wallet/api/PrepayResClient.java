/*
 * Wraps order-side payment endpoints under the main server base plus "/api": submitting a prepay
 * order, reading trade records, posting an in-process notice and creating an online recharge
 * record. There are two lazily created shared instances, one of this class and one of
 * CheHang168PrepayClient, which extends it. The package-private constructor is what allows that
 * subclass. Results reach a ResponseCallBack, mapped to models for the requestObject calls and
 * built from raw JSON for the recharge record.
 */
package com.lanvitor.android.sdk.wallet.api;

import android.content.Context;

import com.lanvitor.android.sdk.wallet.api.model.PayPrepareInfo;
import com.lanvitor.android.sdk.wallet.api.model.TradeRecords;
import com.lanvitor.android.sdk.wallet.api.model.Transaction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * 车牛与支付之间的API封装
 */
public class PrepayResClient extends AbstractRestClient {

    /**
     * Cached by getCheHang168PrepayClient, separately from originalClient.
     */
    private static CheHang168PrepayClient cheHang168Client;

    private static PrepayResClient originalClient;

    /**
     * Package-private, so the subclass in this package can call it while outside callers use the
     * static getters.
     */
    PrepayResClient() {
    }

    /**
     * Built on the first call and reused; returned under the base type.
     */
    public static PrepayResClient getCheHang168PrepayClient() {
        if (cheHang168Client == null) {
            cheHang168Client = new CheHang168PrepayClient();
        }
        return cheHang168Client;
    }

    public static PrepayResClient getOriginalClient() {
        if (originalClient == null) {
            originalClient = new PrepayResClient();
        }
        return originalClient;
    }

    /**
     * 被getOriginalClient()替代
     */
    @Deprecated
    public static PrepayResClient getInstance() {
        // Returns the same instance as getOriginalClient.
        return getOriginalClient();
    }


    /**
     * 获取车牛支付接口的地址
     */
    @Override
    protected String getBaseUrl() {
        // Uses the Constant value fixed at class load, so unlike MobilePayResClient it ignores
        // configuration changed later.
        return Constant.BASE_URL_MAIN + "/api";
    }

    //region 订单预支付单 --------------------

    /**
     * 提交预支付单
     *
     * @param context
     * @param orderCode 订单号
     * @param amount    支付金额
     * @param payerId   购买方id
     * @param payerType 购买方类型
     * @param back
     * @see com.lanvitor.android.sdk.wallet.api.model.PayPrepareInfo
     * @deprecated
     */
    private static final String URL_DESPOSIT_PERPAY = "v2/cheniu_orders/prepare_pay";

    /**
     * POSTs the four order fields and maps the reply to PayPrepareInfo.
     */
    @Deprecated
    public void preparePay(Context context, String orderCode, String amount, String payerId, String payerType, ResponseCallBack back) {
        Map<String, Object> param = new HashMap<>();
        param.put("order_code", orderCode);
        param.put("amount", amount);
        param.put("payer_id", payerId);
        param.put("payer_type", payerType);

        // 1: POST
        requestObject(context, 1, URL_DESPOSIT_PERPAY, param, PayPrepareInfo.class, back);

    }

    /**
     * 获取订单交易记录
     */
    private static final String URL_PAY_TRADE_RECORDS = "v1/cheniu_orders/trade_records";

    /**
     * The reply is mapped to TradeRecords.
     */
    public void getTradeRecords(Context context, String orderCode, ResponseCallBack back) {
        Map<String, Object> param = new HashMap<>();
        param.put("order_code", orderCode);

        // 0: GET
        requestObject(context, 0, URL_PAY_TRADE_RECORDS, param, TradeRecords.class, back);
    }


    /**
     * 订单交易流程通知
     */
    private static final String URL_PAID_IN_PROCESS = "v1/cheniu_orders/paid_in_process";

    /**
     * Passes the ResponseCallBack straight to post, with no model class.
     */
    public void paidInProcess(String tradeCode, ResponseCallBack back) {
        Map<String, Object> param = new HashMap<>();
        param.put("trade_code", tradeCode);
        post(URL_PAID_IN_PROCESS, param, back);
    }

    //endregion


    //region 订单充值流水 --------------------

    //创建充值流水【线上】
    private static final String URL_CREATE_CHARGE_ORDER = "v2/direct_pay_orders/add_recharge";

    /**
     * 创建充值流水
     */
    public void createOnlineCollectionTransaction(final Context context, String amount, String orderId, final ResponseCallBack callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("order_id", orderId);
        param.put("amount", amount);

        // Parsed the same way as MobilePayResClient's offline transaction, building the
        // Transaction with the caller's Context.
        post(URL_CREATE_CHARGE_ORDER, param, new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, retrofit2.Response<JSONObject> response) {
                // A null body gives a failed Response, which goes to onFailure with a null
                // Throwable.
                Response resp = Response.fromJson(response.body());
                if (resp.isSuccess()) {
                    JSONObject jsonObject = (JSONObject) resp.getData();
                    Transaction transaction = new Transaction().fromJson(context, jsonObject);
                    resp.setModel(transaction);
                    callback.onSuccess(resp);
                } else {
                    callback.onFailure(resp, null);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Transport errors deliver a null Response, so callbacks must check both
                // arguments.
                callback.onFailure(null, t);
            }
        });
    }
    //endregion
}
