/*
 * Shows the recharge account and formatted amount for the user to confirm, and asks the server for
 * the fee and price when the button is pressed. The request runs off the UI thread under the name
 * "feequery". On success it writes the formatted fee, price and fee sid onto merchantPayTransInfo.
 * It then retargets this activity's own intent at the payment activity and starts it, so the
 * "trans_info" extra travels on. A failure code or any exception shows a toast instead, and the
 * progress dialog is hidden either way. The navigation back button and the device back key both
 * call usrCancel.
 */
package com.fenvetix.cashier.ui.phone.merchantrecharege;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;

import org.json.JSONObject;

/**
 * 商户充值，输入金额确认页面
 */
public class FenvetixMerchantRechargeConfirmActivity extends BaseActivity {
	/**
	 * Read from the "trans_info" extra in onCreate; initUI and feeQuery dereference it, so a
	 * missing extra fails as soon as initUI runs.
	 */
	private PaymentForCallTransInfo merchantPayTransInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("fenvetix_activity_merchant_recharge_confirm"));
		
		merchantPayTransInfo = (PaymentForCallTransInfo) getIntent()
				.getSerializableExtra("trans_info");
		// Must come after the extra is read, because initUI uses the amount and title from it.
		initUI();
	}

	@Override
	protected void initUI() {
		TextView tv_account = (TextView) findViewById(getId("amount"));
		TextView tv_amount = (TextView) findViewById(getId("tv_organization_value"));		
		tv_account.setText(AppConfig.TransType.ownerPhone);
		// The confirmed amount is shown through formatAmount, not as the raw stored string.
		tv_amount.setText(CommonUtils2.formatAmount(merchantPayTransInfo.getAmount()));

		BtnWithTopLine btnNext = (BtnWithTopLine) findViewById(getId("next"));
		btnNext.setBtnText("确定");
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feeQuery();				
			}
		});

		this.initNavigation();
		this.setTitle(merchantPayTransInfo.getTransTitle());
		this.showNavigationBack();
	}

	@Override
	protected void onNavigationBackPressed() {
		usrCancel();
	}

	private void feeQuery() {
		// The fee query is a blocking network call, so it runs on a named background task rather
		// than the UI thread.
		runOnBackThread("feequery", new Runnable() {
			@Override
			public void run() {
				try {
					showProgressDialog(null);

					ApiResult apiResult = BusinessApi2.getInstance()
							.queryFee(merchantPayTransInfo.getInstbill(),
									merchantPayTransInfo.getQuerySid(),
									merchantPayTransInfo.getAmount(),
									merchantPayTransInfo.getBillNo(),
									merchantPayTransInfo.getBmercid());

					// Only the code "0000" reads the payload; any other code shows the server
					// message and stays on this screen.
					if ("0000".equals(apiResult.code)) {
						JSONObject jo = (JSONObject) apiResult.payload;
						String fee = jo.getString("fee");
						String price = jo.getString("price");
						// Fee and price are stored in formatYuan form; the payment step converts
						// the fee back with toFen before submitting.
						fee = CommonUtils2.formatYuan(fee);
						price = CommonUtils2.formatYuan(price);
						merchantPayTransInfo.setPrice(price);
						merchantPayTransInfo.setFee(fee);
						merchantPayTransInfo.setFeeSid(jo.getString("sid"));
						// Reusing getIntent keeps every extra, including "trans_info", for the
						// payment activity.
						getIntent().setClass(
								FenvetixMerchantRechargeConfirmActivity.this,
								FenvetixMerchantRechargePaymentActivity.class);
						// The background task hands the activity start to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								startActivity(getIntent());
							}
						});
					} else {
						toastError(apiResult.message);
					}

				} catch (Exception e) {
					// Any exception, including a JSON field missing from the payload, gets the
					// same fixed network-error text.
					toastError("网络连接异常");
				} finally {
					// Runs after the success, failure and exception paths alike.
					hideProgressDialog();
				}
			}
		});
	}

	private void toastError(final String errMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only an exact empty string is dropped; any other message, null included, is
				// passed on to showToast.
				if (!"".equals(errMsg)) {
					CommonUtils2.showToast(errMsg);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		usrCancel();
	}
}
