/*
 * Submits a mobile recharge once the card has been read, whether on the magstripe path or the IC
 * data-upload path. The recharge details come from the MobileRechargeInfo passed as "trans_info".
 * The server outcome, or the failure, is written back into that same object, and
 * CommonPaymentActivity's handTransResult then presents it. Both card callbacks first let the
 * superclass run and then call mobileRecharge.
 */
package com.fenvetix.cashier.ui.phone.mobilecharge;

import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.alarm.PaymentApi;
import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.device.driver.SwiperInfo;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.phone.CommonPaymentActivity;

import org.json.JSONObject;

public class RechargePaymentActivity extends CommonPaymentActivity {

    private MobileRechargeInfo mobileRechargeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "trans_info" extra is required, because mobileRecharge dereferences it without a
        // check.
        this.mobileRechargeInfo = (MobileRechargeInfo) this.getIntent().getSerializableExtra("trans_info");
    }

    @Override
    public void onMscProcessEnd(SwiperInfo swipeInfo) {
        super.onMscProcessEnd(swipeInfo);
        this.mobileRecharge(swipeInfo);
    }

    @Override
    public void onRequestUploadIC55(SwiperInfo swipeInfo) {
        super.onRequestUploadIC55(swipeInfo);
        this.mobileRecharge(swipeInfo);
    }

    @Override
    protected void startSwiper() {
        super.startSwiper();
    }


    private void mobileRecharge(final SwiperInfo swipeInfo) {
        // The recharge runs as a task registered under the name "mobileRecharge".
        TaskRegistry.startTask("mobileRecharge", new Runnable() {

            @Override
            public void run() {
                RechargePaymentActivity.this.showProgressDialog(null);
                String cardno = swipeInfo.getMaskedPan();

                Intent intent = RechargePaymentActivity.this.getIntent();
                String mobile = RechargePaymentActivity.this.mobileRechargeInfo.mobile;
                String amount = RechargePaymentActivity.this.mobileRechargeInfo.getAmount();
                String code = RechargePaymentActivity.this.mobileRechargeInfo.code;
                String errorMsg = "未知错误";
                // 0 is the result code used by default and after an exception.
                int resultCode = 0;
                RechargePaymentActivity.this.mobileRechargeInfo.setPaymentCardNo(swipeInfo.getMaskedPan());
                try {
                    ApiResult apiResult = PaymentApi.getInstance().commitMobileTransaction
                            (AppConfig.TransType.ownerPhone, mobile, mobile, code, swipeInfo);
                    // On server code "0000" with a JSON payload, the returned pan, price and other
                    // transaction data are unpacked into mobileRechargeInfo. Otherwise the server
                    // message becomes the error text.
                    if ("0000".equals(apiResult.code)) {
                        Object payload = apiResult.payload;
                        if (payload instanceof JSONObject) {
                            JSONObject transResult = (JSONObject) payload;
                            cardno = transResult.getString("pan");
                            amount = CommonUtils2.formatAmount(transResult.getString("price"));
                            RechargePaymentActivity.this.mobileRechargeInfo.unpackTransResult(transResult);
                        }
                    } else {
                        errorMsg = apiResult.message;
                    }
                    // The result code comes from resolveStatus whatever the response code was.
                    resultCode = apiResult.resolveStatus();
                } catch (Exception e) {
                    errorMsg = "网络连接异常";
                    resultCode = 0;
                } finally {
                    RechargePaymentActivity.this.mobileRechargeInfo.setErrMsg(errorMsg);
                    RechargePaymentActivity.this.mobileRechargeInfo.setResultCode(resultCode);
                    RechargePaymentActivity.this.handTransResult();
                }
            }
        });
    }


}
