/*
 * Runs the balance-inquiry screen around a QueryBalanaceInfo taken from the launching intent.
 * startSwiper clears the old balance and card number, and a PIN-input event fills the masked card
 * number into the confirm list. Either onMscProcessEnd or onRequestUploadIC55 triggers
 * querybalance, which sends the card data to PaymentApi on a background thread and records
 * resultCode and errMsg. handTransResult then moves to the UI thread, completes the chip
 * transaction for IC cards and calls the success or failure handler. Both handlers redraw the
 * confirm list from getResultInfo.
 */
package com.fenvetix.cashier.ui.phone.balance;

import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.alarm.PaymentApi;
import com.fenvetix.cashier.device.driver.SwiperInfo;
import com.fenvetix.cashier.device.driver.SwiperManager;
import com.fenvetix.cashier.swiper.connect.ProcessEventType;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.phone.CommonPaymentActivity;

import org.json.JSONObject;

public class QueryBalanceActivity extends CommonPaymentActivity {
	private QueryBalanaceInfo balanceInfo;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry a QueryBalanaceInfo under "trans_info", because every later
		// callback dereferences balanceInfo.
		balanceInfo = (QueryBalanaceInfo) getIntent().getSerializableExtra(
				"trans_info");
		initView();
        isEntranceActivity = true;
	}

	@Override
	public void onProcessEvent(ProcessEventType event, SwiperInfo data) {
		super.onProcessEvent(event, data);
		switch (event) {
		// The reader asks for the PIN once the card is read, so the masked PAN is available here.
		// The confirm rows are rebuilt so the card number replaces the hint.
		case WAITING_FOR_PIN_INPUT:
			balanceInfo.setCardAccount(data.getMaskedPan());
			confirmInfo.removeAllViews();
			confirmInfo.addList(QueryBalanceActivity.this,
					balanceInfo.getConfirmInfo(), true, getResources()
							.getColor(getColor("fenvetix_white")));
			break;
		default:
			break;
		}
	}

	@Override
	public void onPaymentSucceed(PaymentForCallTransInfo info) {
		hideProgressDialog();
		confirmInfo.removeAllViews();
		confirmInfo.addList(QueryBalanceActivity.this,
				balanceInfo.getResultInfo(), true, getResources().getColor(
						getColor("fenvetix_white")));
		showErrorView();
	}

	@Override
	public void onPaymentTimeout(PaymentForCallTransInfo info) {
		showErrorView();
	}

	@Override
	public void onPaymentFailed(PaymentForCallTransInfo info) {
		// The superclass handles the failure first. The rows are then rebuilt, and because
		// startSwiper nulled the balance, the balance row shows the "query failed" hint.
		super.onPaymentFailed(info);
		confirmInfo.removeAllViews();
		confirmInfo.addList(QueryBalanceActivity.this,
				balanceInfo.getResultInfo(), true, getResources().getColor(
						getColor("fenvetix_white")));
	}

	@Override
	public void onMscProcessEnd(final SwiperInfo swipeInfo) {
		super.onMscProcessEnd(swipeInfo);
		// Both card-read completion paths feed the same query.
		querybalance(swipeInfo);

	}

	@Override
	public void onRequestUploadIC55(final SwiperInfo arg0) {
		super.onRequestUploadIC55(arg0);
		querybalance(arg0);
	}

	@Override
	protected void startSwiper() {
		// Clearing these fields keeps the previous query's card and balance off screen.
		// getConfirmInfo treats "" as no card yet.
		balanceInfo.setBalance(null);
		balanceInfo.setCardAccount("");
		updateConfirmInfo();
		swiperManagerHandler.startSwipe();
	}

	private void querybalance(final SwiperInfo swipeInfo) {
		// The blocking API call runs off the UI thread, and the outcome is handed back through
		// handTransResult, which posts to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				String pan = swipeInfo.getMaskedPan();

				try {
					showProgressDialog(null);
					ApiResult remitResult = PaymentApi.getInstance()
							.commitPosTransaction(AppConfig.TransType.ownerPhone,
									swipeInfo.getEncTracks(),
									swipeInfo.getRnd(), swipeInfo.getPinUpper(),
									"02101", swipeInfo.getPosEmc(),// posemc
								swipeInfo.getIcc55(),
								swipeInfo.getCardSequenceNumber(),
								swipeInfo.getTrack2(), swipeInfo.getMaskedPan(),
								swipeInfo.getTrack1());

					Intent data = getIntent();
					String code = remitResult.code;
					// "0000" sets resultCode 1 and unpacks the balance. "1030" sets 0 with the
					// "transaction timed out" message. Any other code sets -1 with the server's
					// message.
					if ("0000".equals(remitResult.code)) {
						if (remitResult.payload instanceof JSONObject) {
							pan = ((JSONObject) remitResult.payload)
									.getString("pan");
							String amount = CommonUtils2
									.convertAmount(((JSONObject) remitResult.payload)
											.getString("amount"));
							String sysTime = CommonUtils2.formatTime(((JSONObject) remitResult.payload)
											.getString("sytm").substring(0, 5));
						}
						balanceInfo.resultCode = 1;
						// A payload that is not a JSONObject makes this cast throw, and the catch
						// turns that into the timeout result.
						balanceInfo
								.unpackTransResult((JSONObject) remitResult.payload);
						balanceInfo.errMsg = "";
					} else if ("1030".equals(code)) {
						balanceInfo.resultCode = 0;
						balanceInfo.errMsg = "交易超时";
					} else {
						balanceInfo.resultCode = -1;
						balanceInfo.errMsg = remitResult.message;
					}
				} catch (Exception e) {
					// Every exception, network errors included, is reported as resultCode 0 with
					// the timeout message.
					balanceInfo.resultCode = 0;
					balanceInfo.errMsg = "交易超时";
				} finally {
					// Running in finally means the dialog is hidden and the result is dispatched
					// on every outcome.
					hideProgressDialog();
					handTransResult();
				}
			}
		}).start();

	}
	
	@Override
	protected void handTransResult() {
		QueryBalanceActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For chip cards, the reader is told whether the transaction succeeded before the
				// screen is updated.
				if (SwiperManager.peekInstance().getSwipeRecord().getCardType() == SwiperInfo.CardMedium.ICCard){
					swiperManagerHandler.completeIcTransaction(transInfo.resultCode == 1);
				}
				// Only resultCode 1 counts as success, so 0 and -1 both go to onPaymentFailed.
				if (transInfo.resultCode == 1) {
					onPaymentSucceed(transInfo);
				} else {
					onPaymentFailed(transInfo);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {

	}

	@Override
	protected void cancelClick() {
		usrCancel();
	}
}
