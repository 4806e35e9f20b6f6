/*
 * Submits a card-swipe recharge on a background thread and writes the server's status, message and
 * parsed result into the shared transInfo. The finally block calls handTransResult, so result
 * handling runs whether the request succeeds or throws. Swiping starts with the transaction amount
 * taken from transInfo.
 */
package com.fenvetix.cashier.ui.phone.recharge;

import com.fenvetix.cashier.device.driver.SwiperInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.ui.phone.CommonPaymentActivity;
import com.fenvetix.cashier.util.CommonUtils2;

import org.json.JSONObject;

public class FenvetixRechargePaymentActivity extends CommonPaymentActivity {

	/** 提交刷卡交易 */
	@Override
	public void startPayment(final SwiperInfo swiperInfo) {
		runOnBackThread("PaymentForCallPayment", new Runnable() {

			@Override
			public void run() {
				try {
					FenvetixRechargePaymentActivity.this.showProgressDialog("请求交易");
					BusinessApi api = BusinessApi.getInstance();
					// The order, channel, amount, merchant number, device id and order id come
					// from transInfo, together with the swiped card data.
					ApiResult res = api.commitTransaction("0", "", "", "",
							transInfo.getOrderId(),
							transInfo.getChannelCode(),
							transInfo.getAmount(), "",
							transInfo.getMerNo(), CommonUtils2.getDeviceId(me),
							transInfo.getFenvetixOrderId(), swiperInfo);

					transInfo.resultCode = res.resolveStatus();
					transInfo.errMsg = res.message;

					// The full result is only unpacked when the payload is a JSON object;
					// otherwise only the status and message are recorded.
					if (res.payload instanceof JSONObject) {
						transInfo.unpackTransResult((JSONObject) res.payload);
					}
				} catch (Exception e) {
					CommonUtils2.printException(e);
					// On any exception, the error message becomes the exception's simple class
					// name and the result code is forced to 0.
					transInfo.errMsg = e.getClass().getSimpleName();
					transInfo.resultCode = 0;
				} finally {
					// Runs after either path, so the result screen always sees the resultCode and
					// errMsg set above.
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
