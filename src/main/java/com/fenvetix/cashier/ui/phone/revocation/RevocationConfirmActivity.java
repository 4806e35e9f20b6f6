/*
 * Collects the revocation password, checks its length locally, and verifies it with the server
 * before card swiping begins. A click on the confirm button runs the length checks on the UI
 * thread, then pwdVerified encrypts the password and calls verifyCancelPwd inside a task started
 * through TaskRegistry. On the result code "0000" it retargets this activity's own intent to
 * RevocationPaymentActivity, so the extras that arrived here travel on. handleMessage offers a
 * second path: it can show or hide a verifying dialog and route a PayInfo to dealResult.
 */
package com.fenvetix.cashier.ui.phone.revocation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.net.PayInfo;
import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.crypto.CipherHelper;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.custom.DialogCreator;
import com.fenvetix.cashier.ui.phone.common.ProtocalActivity;

public class RevocationConfirmActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Cleared on every resume and after each rejected entry, so old input is not sent for
	 * verification.
	 */
	private EditText cancelPwd;
	private TextView cancelPhone;
	/**
	 * Created on the first SHOW_VERIFYING message and reused after that.
	 */
	private CustomDialog verifyingDialog;
	/**
	 * Message codes matched in handleMessage; verifyingPwd and hideVerifying send the show and
	 * hide codes through defaultHandler.
	 */
	private final int DEALLING_RESULT 	= 0;
	private final int SHOW_VERIFYING 	= 1;
	private final int HIDE_VERIFYING 	= 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("fenvetix_activity_shoudan_collections_cancel_psw_input"));
		initUI();
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		navigationBar.setTitle("撤销交易");
		navigationBar.setActionBtnText("帮助");
		navigationBar.setOnActionClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showProtocalActivity(ProtocalActivity.EProtocalType.COLLECTION_CANCEL_HELP);
			}
		});
		
		BtnWithTopLine nextBtn = (BtnWithTopLine) findViewById(getId("shoudan_cancel_pwd_next"));
		nextBtn.setBtnText("确定");
		nextBtn.setBtnTextSize(20);
		nextBtn.setOnClickListener(this);
		
		this.cancelPwd = (EditText) findViewById(getId("shoudan_cancel_pwd"));
		this.cancelPhone = (TextView) findViewById(getId("tv_phone"));
		// The phone number shown comes from the shared AppConfig.transType, not from the intent.
		cancelPhone.setText(AppConfig.transType.ownerPhone);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this screen, for example from the payment screen, needs the password
		// entered again.
		cancelPwd.setText("");
	}
	
	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == getId("shoudan_cancel_pwd_next")) {
			final String password = cancelPwd.getText().toString();
			// Empty input is checked first so it gets its own prompt instead of the length
			// message.
			if (password.length() == 0) {
				showToast("您还没有输入密码");
				cancelPwd.setText("");
				return;
			}
			// The bounds are inclusive: 6 or 20 characters pass, while 5 or 21 are rejected and
			// the field is cleared.
			if(password.length() < 6 || password.length() > 20){
				showToast("请输入6-20位密码");
				cancelPwd.setText("");
				return;
			}
			pwdVerified(password);
		} else if (arg0.getId() == getId("reset_pwd")) {
			return;
		}
	}
	
	private void pwdVerified(final String password){
		// The network call runs in a registered task, off the click handler, so showProgressBar
		// and hideProgressBar are called from that task.
		TaskRegistry.startTask("PwdVerified",new Runnable(){
			@Override
			public void run() {
				showProgressBar();
				try{
					BusinessApi2 bAPI = BusinessApi2.getInstance();
					// The password is encrypted with the CipherHelper instance for key 1 before it
					// reaches the API.
					ApiResult apiResult = bAPI.verifyCancelPwd((CipherHelper.getInstance(1).encrypt(password)));
					// Putting the literal first avoids a NullPointerException when the result has
					// no code; any other code shows the server's message.
					if("0000".equals(apiResult.code)){
						// The activity switch is pushed back onto the UI thread because this code
						// runs inside the task.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Reusing the incoming intent keeps its extras, such as
								// trans_info, for the payment screen.
								Intent intent = getIntent();
								intent.setClass(RevocationConfirmActivity.this, RevocationPaymentActivity.class);
								startActivity(intent);
							}
						});
					}else{
						showToast(apiResult.message);
					}
				}catch(Exception e){
					CommonUtils2.logException(e);
					// Any exception, from the network or from encryption, ends with the same
					// connection-timeout prompt.
					showToast("网络链接超时");
				}finally{
					// The progress bar is hidden on success, on an error code and after an
					// exception alike.
					hideProgressBar();
				}
			}
		});
	}

	private void dealResult(PayInfo payInfo) {

		// An enabled result sends a fresh RevocationInfo under trans_info, the key
		// RevocationPaymentActivity reads in onCreate; otherwise the PayInfo name becomes the text
		// of a confirm dialog.
		if (payInfo.isEnabled()) {
			Intent intent = getIntent();
			intent.putExtra("trans_info", new RevocationInfo());
			intent.setClass(this, RevocationPaymentActivity.class);
			startActivity(intent);
		} else {
			DialogCreator.createConfirmDialog(this, "确认",
					payInfo.getName()).show();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case DEALLING_RESULT:
			dealResult((PayInfo) msg.obj);
			break;
		case SHOW_VERIFYING:
			// Builds the dialog once; the isShowing check that follows stops a second show call if
			// the message arrives twice.
			if (verifyingDialog == null)
				verifyingDialog = DialogCreator
						.createDialogWithMessage(this, "正在验证密码...");
			if (!verifyingDialog.isShowing())
				verifyingDialog.show();
			break;
		case HIDE_VERIFYING:
			if (verifyingDialog != null && verifyingDialog.isShowing()) {
				verifyingDialog.dismiss();
			}
			break;
		default:
			break;
		}
		// Every message is still passed to the base class, including the three handled here.
		return super.handleMessage(msg);
	}

	private void verifyingPwd(){
		defaultHandler.sendEmptyMessage(SHOW_VERIFYING);
	}
	
	private void hideVerifying(){
		defaultHandler.sendEmptyMessage(HIDE_VERIFYING);
	}

	protected void showProtocalActivity(ProtocalActivity.EProtocalType type) {
		Intent intent = new Intent();
		intent.setClass(this, ProtocalActivity.class);
		intent.putExtra("protocalKey", type);
		this.startActivity(intent);
	}
	
	@Override
	protected void cancelClick() {
		usrCancel();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Shuts down the payment SDK once the base class has finished its own teardown.
		fenvetixPayment.exitSDK();
	}
	
}
