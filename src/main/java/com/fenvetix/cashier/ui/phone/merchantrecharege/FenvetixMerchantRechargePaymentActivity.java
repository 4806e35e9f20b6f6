/*
 * Card-swipe payment step of the merchant recharge, built on CommonPaymentActivity, which drives
 * the device and swiper callbacks. startSwiper begins a swipe for the transaction's swipe amount.
 * When card data arrives, startPayment submits the recharge on a registered background task. The
 * result code and message are written into transInfo, and handTransResult takes over from there.
 * On success the same intent is retargeted to ConfirmResultActivity; failure and timeout fall
 * through to the base class.
 */
package com.fenvetix.cashier.ui.phone.merchantrecharege;

import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.device.driver.SwiperInfo;
import com.fenvetix.cashier.swiper.connect.ProcessEventType;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.phone.CommonPaymentActivity;
import com.fenvetix.cashier.ui.phone.ConfirmResultActivity;

import org.json.JSONObject;

/**
 * 商户充值，刷卡支付页面
 */
public class FenvetixMerchantRechargePaymentActivity extends
		CommonPaymentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// transInfo is an inherited field; it is filled after super.onCreate and must be set
		// before startSwiper uses it.
		transInfo = (PaymentForCallTransInfo) this.getIntent()
				.getSerializableExtra("trans_info");
	}

	@Override
	public void onValidateDeviceSucceed() {
		super.onValidateDeviceSucceed();
	}

	@Override
	protected void startSwiper() {
		// The swipe is labelled as a recharge and uses getSwipeAmount, which the recharge info
		// returns as the raw amount.
		swiperManagerHandler.startSwipe("充值", transInfo.getSwipeAmount());
	}

	@Override
	public void startPayment(SwiperInfo swiperInfo) {
		merchantRecharge(swiperInfo);
	}

	@Override
	public void onPaymentSucceed(PaymentForCallTransInfo transInfo) {
		hideProgressDialog();

		Intent intent = getIntent();
		// Retargeting the current intent carries the transaction extras to the result screen.
		intent.setClass(this, ConfirmResultActivity.class);
		startActivity(intent);
	}

	@Override
	public void onPaymentFailed(PaymentForCallTransInfo transInfo) {

		super.onPaymentFailed(transInfo);
	}

	@Override
	public void onPaymentTimeout(PaymentForCallTransInfo transInfo) {

		super.onPaymentTimeout(transInfo);
	}

	private void merchantRecharge(final SwiperInfo swiperInfo) {
		// Submission runs as the task "contributePayment", so the blocking API call stays off the
		// UI thread.
		TaskRegistry.startTask("contributePayment", new Runnable() {
			@Override
			public void run() {
				try {
					FenvetixMerchantRechargePaymentActivity.this
							.showProgressDialog(null);

					// The fee arrives in formatted yuan form from the confirm step and is
					// converted with toFen; the amount is passed as stored.
					final ApiResult apiResult = BusinessApi2
							.getInstance()
							.submitMerchantRecharge(
									swiperInfo,
									transInfo.getInstbill(),
									CommonUtils2.toFen(transInfo.getFee()),
									transInfo.getFeeSid(),
									transInfo.getAmount(),
									transInfo.getBmercid());

					// The payload is unpacked only when it is a JSON object, but the message and
					// resolved status are recorded in every case.
					if (apiResult.payload instanceof JSONObject) {
						transInfo.unpackTransResult((JSONObject) apiResult.payload);
					}

					transInfo.errMsg = apiResult.message;
					transInfo.resultCode = apiResult.resolveStatus();
				} catch (Exception e) {
					e.printStackTrace();
					// A thrown exception leaves result code 0 with a fixed network-error message.
					transInfo.resultCode = 0;
					transInfo.errMsg = "网络连接异常";
				} finally {
					// handTransResult runs on both the normal and the exception path, so the
					// screen always receives an outcome.
					handTransResult();
				}
			}
		});
	}

	@Override
	public void onProcessEvent(ProcessEventType eventType,
			SwiperInfo swiperInfo) {
		super.onProcessEvent(eventType, swiperInfo);
		// The base handler runs first; only the waiting-for-swipe event changes the prompt here.
		if (eventType == ProcessEventType.WAITING_FOR_CARD_SWIPE) {
			this.updatePrompt("请用刷卡器刷卡……");
		}
	}
}
