/*
 * Sends a collection transaction to the business API once a card swipe produces SwiperInfo, then
 * hands the outcome to the shared result handling in the parent activity. The inherited transInfo
 * is read for the order fields and written with the status, message and any returned JSON, which
 * handTransResult then reads. startSwiper starts the swipe for the same amount that is later
 * committed.
 */
package com.fenvetix.cashier.ui.phone.collection;

import com.fenvetix.cashier.device.driver.SwiperInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.ui.phone.CommonPaymentActivity;
import com.fenvetix.cashier.util.CommonUtils2;

import org.json.JSONObject;

/**
 * 收款支付
 */
public class CollectionPaymentActivity extends CommonPaymentActivity {

    @Override
    public void startPayment(SwiperInfo swiperInfo) {
        // The commit, its progress dialog and the result handling all run inside a Runnable handed
        // to runOnBackThread under the given name.
        runOnBackThread("PaymentForCallPayment", new Runnable() {

            @Override
            public void run() {
                try {
                    showProgressDialog("请求交易");
                    // Only the order id, channel code, amount, merchant number, device info,
                    // Fenvetix order id and swipe data come from this transaction; the other
                    // positional arguments are passed as "0" or empty strings.
                    ApiResult apiResult = BusinessApi.getInstance().commitTransaction("0", "", "", "", transInfo.getOrderId(), transInfo.getChannelCode()
                            , transInfo.getAmount(), "", transInfo.getMerNo(), CommonUtils2.getDeviceInfo(me), transInfo.getFenvetixOrderId(), swiperInfo);

                    transInfo.resultCode = apiResult.resolveStatus();
                    transInfo.errMsg = apiResult.message;
                    // A null or non-JSONObject payload fails instanceof, so only the status and
                    // message are recorded.
                    if (apiResult.payload instanceof JSONObject) {
                        transInfo.unpackTransResult((JSONObject) apiResult.payload);
                    }
                } catch (Exception e) {
                    CommonUtils2.logException(e);
                    // Any exception forces resultCode to 0; errMsg keeps whatever value it already
                    // held.
                    transInfo.resultCode = 0;
                } finally {
                    // Runs on success and on exception alike, so result handling is never skipped.
                    handTransResult();
                }
            }
        });
    }

    @Override
    protected void startSwiper() {
        swiperManagerHandler.startSwipe(transInfo.getAmount());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
