/*
 * Asks the user to enter a protection password twice, checks it and sends it encrypted to the
 * server before retrying a payment. isInputValid gates the next button; setPassword then registers
 * a task named "setpassword" that reads the "trans_info" extra, sends the encrypted password with
 * that transaction's security parameter, and on success passes the returned securityParam to
 * fenvetixPayment.retryPay.
 */
package com.fenvetix.cashier.ui.phone.myaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.crypto.CipherHelper;
import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.BusinessListener;

import org.json.JSONObject;

public class BindPhoneNumActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(getLayout("fenvetix_activity_bindphone"));

		initUI();
	}

	@Override
	protected void initUI() {
		super.initUI();
		BtnWithTopLine nextStepBtn = (BtnWithTopLine) findViewById(getId("bindphone_next"));
		nextStepBtn.setBtnText("下一步");
		nextStepBtn.setOnClickListener(this);
		navigationBar.setTitle("示例支付助手");
		navigationBar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView text = (TextView) findViewById(getId("bind_text"));
		String t = "您的" + AppConfig.TransType.ownerPhone + "手机号将与示例支付的商户绑定，为了保证您的信息安全，请设置您的保护密码，" +
				"并请牢记此密码";
		text.setText(t);
	}

	// 设置密码
	private void setPassword() {
		// The progress dialog is hidden in finally, so it closes after success, a rejected code or
		// any exception; exceptions are only logged, with no message to the user.
		TaskRegistry.startTask("setpassword", new Runnable() {
			public void run() {
				showProgressDialog(null);
				PaymentForCallTransInfo trans = ((PaymentForCallTransInfo) getIntent().getSerializableExtra(
						"trans_info"));
				try {
					CipherHelper cipherHelper = CipherHelper.getInstance(1);
					String password = cipherHelper.encrypt(((TextView) findViewById(getId("bind_pass1"))).getText()
							.toString());
					ApiResult response = BusinessApi2.getInstance().setPassword(password,
							trans.getSecurityParam());
					if ("0000".equals(response.code)) {
						showToast("密码设置成功");
						// The finish flag is set before retryPay is called; of the four callbacks,
						// only a failure closes this screen.
						fenvetixPayment.setIfFinish(true);
						fenvetixPayment.retryPay(BindPhoneNumActivity.this, new BusinessListener() {

							@Override
							public void onInterrupted(BusinessCode businessCode, int step, String message) {
							}

							@Override
							public void onBusinessTimeout(BusinessCode businessCode) {
							}

							@Override
							public void onBusinessSucceed(BusinessCode businessCode, String tranNo) {
							}

							@Override
							public void onBusinessFailed(BusinessCode businessCode, String msg, String errorCode) {
								BindPhoneNumActivity.this.finish();
							}
						}, ((JSONObject) response.payload).optString("securityParam"));
						// 设置通过
					} else {
						// The server's message is shown through runOnUiThread so the toast is
						// posted to the main thread.
						final String errMsg = response.message;
						runOnUiThread(new Runnable() {
							public void run() {
								CommonUtils2.showToast(errMsg);
							}
						});
					}
				} catch (Exception e) {
					CommonUtils2.logException(e);
				} finally {
					hideProgressDialog();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getId("bindphone_next")) {
			if(isInputValid()) {
				BindPhoneNumActivity.this.setPassword();
			}
		}
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: either field empty, fields
	 * different, then p1's length from 6 to 20 characters inclusive. Checking only p1's length is
	 * enough because both are equal by then; a matching 6-character pair passes, a 21-character
	 * pair fails.
	 */
	public boolean isInputValid()  {
		String p1 = ((TextView) findViewById(getId("bind_pass1"))).getText().toString();
		String p2 = ((TextView) findViewById(getId("bind_pass2"))).getText().toString();
		if(CommonUtils2.isEmpty(p1) || CommonUtils2.isEmpty(p2)) {
			CommonUtils2.showToast("请输入保护密码");
			return false;
		}
		if(!p1.equals(p2)) {
			CommonUtils2.showToast("两次输入的保护密码不一样，请重新输入");
			return false;
		}
		if(p1.length() < 6) {
			CommonUtils2.showToast("请输入至少六位密码");
			return false;
		} else if(p1.length() > 20) {
			CommonUtils2.showToast("密码位数过长");
			return false;
		}
		return true;
	}
}
