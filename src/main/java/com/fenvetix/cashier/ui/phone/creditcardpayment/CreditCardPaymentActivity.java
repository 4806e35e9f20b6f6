/*
 * Runs a credit card repayment in two server steps after a card swipe. The first step queries the
 * handling charge, and the second step, commitTransaction, submits the payment using the sid that
 * the query returned. Both steps run as TaskRegistry tasks and share the CreditCardPaymentInfo
 * from the intent, along with the fee and sid fields. A fee other than "0.00" is shown in a
 * dialog, and the commit waits for the user to confirm it, while cancelling closes the activity.
 * Every outcome ends in handTransResult, and a successful commit also saves or refreshes the
 * repayment reminder.
 */
package com.fenvetix.cashier.ui.phone.creditcardpayment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.fenvetix.cashier.alarm.NotifyServiceManager;
import com.fenvetix.cashier.alarm.PaymentApi;
import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.datadefine.ScheduledNotice;
import com.fenvetix.cashier.device.driver.SwiperInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.phone.CommonPaymentActivity;
import com.fenvetix.cashier.util.CommonUtils2;

import org.json.JSONObject;

public class CreditCardPaymentActivity extends CommonPaymentActivity {

	private CreditCardPaymentInfo creditCardPaymentInfo;

	private String fee;
	
	private ScheduledNotice notifyItem;
	
	private String sid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every later step reads the repayment info. The reminder item may be absent, and
		// commitTransaction then skips the reminder update.
		creditCardPaymentInfo = (CreditCardPaymentInfo)getIntent().getSerializableExtra("trans_info");
		notifyItem = (ScheduledNotice)getIntent().getSerializableExtra("notify_item");
	}
	
	@Override
	public void startPayment(SwiperInfo swiperInfo) {
		queryHandlingCharge(swiperInfo);
	}
	
	/**
	 * Sends the swipe data to obtain the price, fee and sid. A fee of "0.00" goes straight to
	 * commitTransaction on this same task, and any other fee stops to ask the user first.
	 */
	public void queryHandlingCharge(final SwiperInfo swipeInfo){
		TaskRegistry.startTask("queryHandlingCharge", new Runnable() {
			@Override
			public void run() {
				try {
					showProgressDialog(null);
					PaymentApi paymentApi = PaymentApi.getInstance();
					// The flag is "1" when a mobile number was entered and "0" otherwise;
					// mobileNumber defaults to an empty string, so a repayment without one yields
					// "0".
					String isMobile = creditCardPaymentInfo.getMobileNumber().length() != 0 ? "1" : "0";
					String mobile = creditCardPaymentInfo.getMobileNumber();
					// Stored before the request, so the result screen can show the paying card
					// even when a later step fails.
					creditCardPaymentInfo.setPaymentCardNo(swipeInfo.getMaskedCardNo());
					ApiResult result = paymentApi.commitInpanTransaction(AppConfig.TransType.ownerPhone,
							creditCardPaymentInfo.getNumber(), creditCardPaymentInfo.getAmount(), 
							swipeInfo.getEncryptedPan(),swipeInfo.getEncryptedTrack(), 
							isMobile, mobile ,swipeInfo.getPinBlock(), 
							swipeInfo.getRandomNumber(),swipeInfo);
					if ("0000".equals(result.code)) {
						JSONObject json = (JSONObject) result.payload;

						// 支付金额
						String price = CommonUtils2.formatPrice(json.getString("price"));
						// Kept in the field so createConfirmFeeDialog can show it; for example,
						// "2.00" needs confirmation while "0.00" does not.
						fee = CommonUtils2.formatPrice(json.getString("fee"));
						
						// The sid links this query to the later commit and must be set before
						// commitTransaction runs.
						sid = json.getString("sid");
						creditCardPaymentInfo.setFee(fee);
						creditCardPaymentInfo.setPrice(price);
						creditCardPaymentInfo.unpackTransResult(json);
						if (!"0.00".equals(fee)) {
							hideProgressDialog();
							// The dialog is built through defaultHandler rather than on the task
							// thread running this code.
							defaultHandler.post(new Runnable() {
								@Override
								public void run() {
									createConfirmFeeDialog(swipeInfo);
								}
							});
						} else {
							commitTransaction(swipeInfo);
						}
					} else {
						creditCardPaymentInfo.setErrMsg(result.message);
						creditCardPaymentInfo.setResultCode(-1);
						handTransResult();
						hideProgressDialog();
					}
					// Runs after both branches, by which time the dialog may already be posted or
					// the commit may already have reported its result.
					transInfo.resultCode = result.resolveStatus();
					transInfo.errMsg = result.message;
				} catch (Exception e) {
					// Any exception, including a missing JSON key, is reported as a network error
					// with result -1.
					creditCardPaymentInfo.setErrMsg("网络连接异常");
					creditCardPaymentInfo.setResultCode(-1);
					handTransResult();
					hideProgressDialog();
				}
			}
		});
	}
	
	private void createConfirmFeeDialog(final SwiperInfo swiperInfo) {
		DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The commit makes a network call, so it is started as a new task instead of
				// running inside the click callback.
				TaskRegistry.startTask("confirm fee and commit", new Runnable() {
					@Override
					public void run() {
						commitTransaction(swiperInfo);
					}
				});
			}
		};
		createFeeDialog(fee,ok);
	}
	
	public void createFeeDialog(String fee, DialogInterface.OnClickListener clickListener){
		DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// Cancelling ends the activity without committing and without calling
				// handTransResult.
				finish();
			}
		};
		CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage("本次还款手续费：" + fee + "元。点击\"确定\"完成信用卡还款操作");
		dialog.setPositiveButton(clickListener);
		dialog.setNegativeButton(cancelClickListener);
		dialog.setTitle("信用卡还款手续费");
		dialog.show();
	}

	/**
	 * 提交交易
	 * <p/>
	 */
	public void commitTransaction(SwiperInfo swiperInfo) {
		// The result stays 1 on success, becomes -1 when the server code is not "0000", and
		// becomes 0 on an exception. The finally block reports it on every path, including the
		// early return.
		int result = 1;
		String errMsg = "";
		try {

			showProgressDialog(null);

			PaymentApi paymentApi = PaymentApi.getInstance();
			String isMobile = creditCardPaymentInfo.getMobileNumber().length() != 0 ? "1" : "0";
			String mobile = creditCardPaymentInfo.getMobileNumber();
			// Reuses the sid from queryHandlingCharge, so this call only works after that query
			// has succeeded.
			ApiResult result_order = paymentApi.commitCardTransaction(AppConfig.TransType.ownerPhone,
					sid,
					creditCardPaymentInfo.getNumber(), creditCardPaymentInfo.getAmount(), 
					swiperInfo.getEncryptedPan(),swiperInfo.getEncryptedTrack(), 
					isMobile, mobile ,swiperInfo.getPinBlock(), 
					swiperInfo.getRandomNumber(),swiperInfo);

			if (!"0000".equals(result_order.code)) {
				result = -1;
				errMsg = result_order.message;
				return;
			}

			/*
			 * 交易成功
			 */
			// 做交易相应计算
			JSONObject json = (JSONObject) result_order.payload;
			creditCardPaymentInfo.unpackTransResult(json);

			if (notifyItem != null) {
				// Reminders are keyed by the extra string. A new reminder gets extra.hashCode() as
				// its id, while an existing one is disabled, updated and re-enabled under its
				// stored flag.
				if (!NotifyServiceManager.getInstance().hasDataString(notifyItem.extra)) {
					NotifyServiceManager.getInstance().saveNotifyItem(context, notifyItem.extra.hashCode(),
							1, "信用卡还款", false, notifyItem.hour, notifyItem.minute, notifyItem.repeatInterval, true, "信用卡还款", false, 0, notifyItem.extra);
				} else {
					int flag = NotifyServiceManager.getInstance().getFlagByDataString(notifyItem.extra);
					NotifyServiceManager.getInstance().setItemEnabled(context, flag, false);
					NotifyServiceManager.getInstance().updateNotifyItem(context, flag, "信用卡还款", false,
							notifyItem.hour, notifyItem.minute, notifyItem.repeatInterval, true, "信用卡还款", false);
					NotifyServiceManager.getInstance().setItemEnabled(context, NotifyServiceManager.getInstance().getFlagByDataString(notifyItem.extra), true);
				}
			}

		} catch (Exception e) {
			result = 0;
		} finally {
			creditCardPaymentInfo.setErrMsg(errMsg);
			creditCardPaymentInfo.setResultCode(result);
			handTransResult();
		}
	}
}
