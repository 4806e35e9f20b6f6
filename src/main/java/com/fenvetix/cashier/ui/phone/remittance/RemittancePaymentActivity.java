/*
 * Runs a card-funded bank transfer after the card is swiped. startPayment stores the swipe data
 * and starts a chain of background calls. First the amount is compared with a configured
 * single-transfer limit; above it, the big-amount service status is queried, and if none comes
 * back a dialog offers to open it. Otherwise the transfer order is created, and its price, fee,
 * sid, bill number and order id are copied into the shared RemittanceTransInfo. The deposit is
 * then committed with the swipe data, and its result code and message are written back to that
 * object before handTransResult is called.
 */
package com.fenvetix.cashier.ui.phone.remittance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.device.driver.SwiperInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.alarm.CardLimitChecker;
import com.fenvetix.cashier.alarm.PaymentApi;
import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.network.api.TransactionApi;
import com.fenvetix.cashier.ui.custom.DialogCreator;
import com.fenvetix.cashier.ui.phone.CommonPaymentActivity;
import com.fenvetix.cashier.util.CommonUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 转账汇款的支付界面
 */
public class RemittancePaymentActivity extends CommonPaymentActivity {

	/**
	 * Read from the "trans_info" extra in onCreate, filled in by the order query and the deposit
	 * result, then put back into the same extra after a successful deposit.
	 */
	private RemittanceTransInfo remittanceTransInfo; // 转账汇款的交易信息
	/**
	 * Set by startPayment; every later step reads tracks, PIN data and the masked card number from
	 * it, so the chain must start there.
	 */
	private SwiperInfo swiperInfo; // 刷卡数据
	/**
	 * Message code sent to defaultHandler when the deposit returns "00E"; handleMessage then shows
	 * the open-big-amount dialog on the handler's thread.
	 */
	private final int OPEN_BIG_AMOUNT_DIALOG = 13;
	/**
	 * Handled in handleMessage with a toast followed by finish.
	 */
	private final int NETWORK_WORKS_BAD = 14;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		remittanceTransInfo = (RemittanceTransInfo) getIntent().getSerializableExtra("trans_info");
	}

	@Override
	public void startPayment(SwiperInfo swiperInfo) {
		this.swiperInfo = swiperInfo;

		// Starts the chain; no payment call is made until the limit check has chosen between the
		// big-amount query and the order query.
		checkAmountLimitInfo();
	}

	/**
	 * 查询交易额度的大额信息
	 */
	private void checkAmountLimitInfo() {
		// Fetches the single-transfer threshold; the dictValue is split on "|" with the numeric
		// limit in the second part, e.g. "title|50,000" gives 50000 after separators are removed.
		// When the value is blank or "null" the quote is queried directly.
		TaskRegistry.startTask("zkhkktdecxdezzje", new Runnable() {
			@Override
			public void run() {
				try {
					// The progress dialog stays open across the following steps; the failure
					// branches and the final result handling close it.
					showProgressDialog(null);

					ApiResult result = BusinessApi.getInstance().getParameter("DEZZXE0", "0001");

					// Any code other than "0000" ends the activity with the server message.
					if (result.code.equals("0000")) {
						JSONArray objArray = (JSONArray) result.payload;
						String info = objArray.getJSONObject(0).getString("dictValue");

						if ((!CommonUtils2.isBlank(info)) && (!"null".equals(info))) {
							String[] infos = info.split("\\|");

							String vipTitle = infos[0];
							double vipNO = Double.parseDouble(CommonUtils2.removeSeparators(infos[1]));

							// Example: with a limit of 50000, an amount of "60000" goes to the
							// big-amount check, while "50000" is not greater and goes straight to
							// the order query.
							if (Double.parseDouble(remittanceTransInfo.getAmount()) > vipNO) {
								queryBigAmountBusiness();
							} else {
								queryRemittanceData();
							}
						} else {
							queryRemittanceData();
						}
					} else {
						hideProgressDialog();
						showMessageAndExit(result.message);
					}
				} catch (Exception e) {
					hideProgressDialog();
					showMessageAndExit("当前网络不佳");
					exceptionFilter(e);
				}
			}
		});
	}

	// 查询订单数据
	private void queryRemittanceData() {
		// Runs on a plain thread rather than through TaskRegistry; it is started either from the
		// limit-check task or from the big-amount task.
		new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							PaymentApi api = PaymentApi.getInstance();
							String phoneNum = remittanceTransInfo.getPhoneNum();
							String addition = remittanceTransInfo.getAddition();
							// bankCode and bankName are each passed twice, in the same order, to
							// fill two separate pairs of parameters of the call.
							ApiResult result = api.commitRemitWithBank(AppConfig.TransType.ownerPhone,
									remittanceTransInfo.getCardNumber(), remittanceTransInfo.getName(),
									remittanceTransInfo.getBankName(), remittanceTransInfo.getBankCode(),
									remittanceTransInfo.getBankCode(), remittanceTransInfo.getBankName(),
									remittanceTransInfo.getAmount(), phoneNum, remittanceTransInfo.getTranType(),
									addition, "FENVETIX", AppConfig.TransType.channelCode, "",
									swiperInfo);
							String code = result.code;
							Object payload = result.payload;
							String message = result.message;

							if (code.equals("0000")) {
								if (payload instanceof JSONObject) {
									JSONObject requestData = (JSONObject) payload;
									// Price and fee are converted with toYuan before storing;
									// postRemittanceData converts the fee back with toFen when it
									// commits the deposit.
									remittanceTransInfo.setPrice(CommonUtils2.toYuan(requestData.getString("price")));
									remittanceTransInfo
											.setHandlingCharge(CommonUtils2.toYuan(requestData.getString("fee")));
									remittanceTransInfo.setSidCode(requestData.getString("sid"));
									remittanceTransInfo.setBillNo(requestData.getString("billno"));
									remittanceTransInfo.setRemOrder(requestData.optString("orderId"));

									// Called on this same background thread, so the deposit
									// request also runs off the UI thread.
									postRemittanceData();
								}
							} else {
								hideProgressDialog();
								showMessageAndExit(message);
							}
						} catch (Exception e) {
							CommonUtils2.logException(e);
							showMessageAndExit("当前网络不佳");
							hideProgressDialog();
						}
					}
				}).start();
	}

	// 查询大额业务
	private void queryBigAmountBusiness() {
		// Reached only when the amount is above the configured limit; the progress dialog from the
		// limit check is still showing.
		TaskRegistry.startTask("zkhkktdequerybigamountbusiness", new Runnable() {
			@Override
			public void run() {
				try {
					ApiResult result = TransactionApi.getInstance().commitTransactionByPartner(
							"M50030", AppConfig.TransType.ownerPhone,
							"FENVETIX", AppConfig.TransType.channelCode, "", "0");
					String message = result.message;

					if (result.code.equals("0000")) {
						JSONObject jsonObject = (JSONObject) result.payload;
						// 获取查询后返回数据
						String info = jsonObject.getString("info");

						// A blank or "null" info means no big-amount service is open, so the
						// dialog is shown on the UI thread and no order is created; any other
						// value goes on to the order query.
						if ((CommonUtils2.isBlank(info)) || ("null".equals(info))) {
							hideProgressDialog();

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showOpenBigAmountBusiness();
								}
							});
						} else {
							queryRemittanceData();
						}
					} else {
						hideProgressDialog();
						showMessageAndExit(message);
					}
				} catch (Exception e) {
					hideProgressDialog();
					showMessageAndExit("当前网络不佳");
					exceptionFilter(e);
				}
			}
		});
	}

	// 提交汇款订单数据
	private void postRemittanceData() {
		// 为 true 时不处理交易结果，只关闭进度框
		boolean isTimerOut = false;
		// errMsg and resultCode keep these defaults only when no branch sets them; the catch block
		// replaces both.
		String errMsg = "未知";
		int resultCode = -1;

		try {
			PaymentApi api = PaymentApi.getInstance();

			String tracks = swiperInfo.getEncTracks();
			String pwd = swiperInfo.getPinUpper();
			String cardRnd = swiperInfo.getRnd();

			// Stored before the request so that the result page shows the paying card even when
			// the call fails.
			remittanceTransInfo.setPaymentCardNo(swiperInfo.getMaskedPan());

			ApiResult result = api.commitDepositTransaction(AppConfig.TransType.ownerPhone,
					remittanceTransInfo.getSidCode(), remittanceTransInfo.getBillNo(),
					remittanceTransInfo.getAmount(), "1", "", remittanceTransInfo.getRemOrder(),
					CommonUtils2.toFen(remittanceTransInfo.getHandlingCharge()), "", AppConfig.TransType.channelCode,
					"", swiperInfo);

			String code = result.code;

			if (code.equals("0000")) {
				if (result.payload instanceof JSONObject) {
					JSONObject payload = (JSONObject) result.payload;
					String dpan = payload.getString("pan");

					remittanceTransInfo.unpackTransResult(payload);
					errMsg = result.message;
					getIntent().putExtra("trans_info", remittanceTransInfo);
				}
			} else if (code.equals("00E")) {
				// "00E" produces no result page; the handler opens the big-amount dialog instead.
				isTimerOut = true;

				defaultHandler.sendEmptyMessage(OPEN_BIG_AMOUNT_DIALOG);
			} else if (CardLimitChecker.showLimitDialog(this, result)) {
				isTimerOut = true;
			} else {
				errMsg = result.message;
			}

			// resolveStatus runs for every code, including the dialog cases, but its value is used
			// only when isTimerOut is false.
			resultCode = result.resolveStatus();
		} catch (Exception e) {
			CommonUtils2.logException(e);

			errMsg = "网络连接异常";
			// Zero is recorded as the result code when the request throws, for example on a
			// network error.
			resultCode = 0;
		} finally {
			// The finally block means every path, exceptions included, either closes the progress
			// dialog or calls handTransResult.
			if (!isTimerOut) {
				remittanceTransInfo.setErrMsg(errMsg);
				remittanceTransInfo.setResultCode(resultCode);

				handTransResult();
			} else {
				hideProgressDialog();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case OPEN_BIG_AMOUNT_DIALOG:
			showOpenBigAmountBusiness();
			break;
		case NETWORK_WORKS_BAD:
			CommonUtils2.showToast("当前网络不佳");
			finish();
			break;
		}

		// Both handled cases still fall through to the superclass handler.
		return super.handleMessage(msg);
	}

	/*
	 * 显示开通大额业务的dialog
	 */
	private void showOpenBigAmountBusiness() {
		// 添加开通大额业务的dialog
		DialogCreator.createFullContentDialog(RemittancePaymentActivity.this, "取消",
				"立即开通", "您当前的单笔转账金额已超过限额,可申请开通大额服务获取更高转账限额!",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the payment screen, and the transfer is not
						// submitted.
						finish();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirm opens RemittanceOpenDescriptionActivity and closes this screen.
						Intent intent = new Intent(RemittancePaymentActivity.this,
								RemittanceOpenDescriptionActivity.class);
						startActivity(intent);
						finish();
					}
				}).show();
	}

	@Override
	protected void hideProgressDialog() {
		super.hideProgressDialog();
	}

	@Override
	protected void startSwiper() {
		super.startSwiper();
	}

}
