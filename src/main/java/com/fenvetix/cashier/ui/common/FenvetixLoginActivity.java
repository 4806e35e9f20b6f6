/*
 * A login screen that collects a phone number and password and binds them to a payment channel
 * through BusinessApi2 on a worker thread. Outcomes come back to the UI thread as what-codes on
 * defaultHandler, which hides the progress dialog, re-enables the login button, and shows a dialog
 * or toast, returns RESULT_OK, or opens device management. onCreate needs a "trans_info" extra
 * that supplies the channel code, the security param and the prefilled phone number. isInputValid
 * must run before startLogin, because it fills the phone and password fields that the thread
 * reads.
 */
package com.fenvetix.cashier.ui.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.net.ShoudanRegisterInfo;
import com.fenvetix.cashier.crypto.CipherHelper;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.util.ActivityHelper;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.phone.common.DeviceManagementActivity;

import org.json.JSONObject;

/**
 * onCreate stores the live screen in the static instance field, so other code can reach it.
 */
public class FenvetixLoginActivity extends BaseActivity {

	private BtnWithTopLine loginBtn; // 登录
	private CheckBox checkkeep;
	private TextView findPWText; // 找回
	private EditText phoneEdit, passwordEdit; // 手机号码，用户密码
	private ImageView phoneText, passwordText;
	private TextView registerBtn; // 注册按钮
	/**
	 * Its value 8 follows TO_SHOUDAN (7), so every case in the handler switch stays distinct, and
	 * the message must carry an Intent in obj.
	 */
	private static final int MESSAGE_WHAT_SHOW_UPDATE_DIALOG = 8;
	private BusinessApi manager;
	/**
	 * recordUserName edits this, so it must be assigned before a CHECK_IN_OK or TO_SHOUDAN message
	 * arrives.
	 */
	private SharedPreferences sp;
	public static FenvetixLoginActivity instance;
	private ShoudanRegisterInfo merchantInfo;

	/**
	 * These are what-codes posted to defaultHandler; showLoginState also receives the plain values
	 * 2 and 3, which equal NOT_REGISTER and ERROR_PASSWORD.
	 */
	final private int DIALOG_SHOW = 0;
	final private int DIALOG_CANCEL = 1;
	final private int NOT_REGISTER = 2;
	final private int ERROR_PASSWORD = 3;
	final private int CHECK_IN_OK = 4;
	final private int ERROR_MSG = 5;
	final private int LOGIN_FAIL = 6;
	final private int TO_SHOUDAN = 7;

	private PaymentForCallTransInfo transInfo;
	private String params;
	private String userToken = null;
	/**
	 * info holds the server message of the latest attempt, shown by ERROR_MSG; phone and password
	 * are written by isInputValid and read by the login thread.
	 */
	private String info = null;
	private String phone = null;
	private String password = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("fenvetix_activity_login"));
		instance = this;
		// If the extra is absent the cast yields null and the next line throws.
		transInfo = (PaymentForCallTransInfo) getIntent().getSerializableExtra(
				"trans_info");
		params = transInfo.getSecurityParam();
		initUI();
	}

	@Override
	protected void initUI() {
		TextView tvTitle = (TextView) findViewById(getId("fenvetix_cashier_id_titlebar_title"));
		tvTitle.setText("登录");
		phoneText = (ImageView) findViewById(getId("id_phone_text"));
		phoneEdit = (EditText) findViewById(getId("id_phone_edit"));
		CommonUtils2.log("　账　号");
		passwordText = (ImageView) findViewById(getId("id_passwor_text"));
		passwordEdit = (EditText) findViewById(getId("id_passwor_edit"));
		CommonUtils2.log("　密　码");
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// Typing is capped at 20 characters, the upper bound isInputValid enforces; trimming can
		// still bring a password below the 6-character minimum.
		InputFilter[] filters = { new InputFilter.LengthFilter(20) };
		passwordEdit.setFilters(filters);

		checkkeep = (CheckBox) findViewById(getId("keep_phone"));
		findPWText = (TextView) findViewById(getId("find_login_PW"));
		registerBtn = (TextView) findViewById(getId("tv_register"));
		loginBtn = (BtnWithTopLine) findViewById(getId("login"));

		phoneEdit.setText(transInfo.getPhoneNumber());
		loginBtn.setBtnText("登录");

		// 登陆按钮监听
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The validity check also stores the trimmed inputs for startLogin, and disabling
				// the button keeps a second login thread from starting until the handler
				// re-enables it.
				if (isInputValid()) {
					ActivityHelper.hideSoftInput(FenvetixLoginActivity.this);
					disableView(loginBtn);
					startLogin();
				}
			}
		});
	}

	/**
	 * The handler is built during construction on the main thread, so handleMessage runs there
	 * even when the worker thread posts.
	 */
	private Handler defaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Every what except DIALOG_SHOW re-enables the button here, so the later enableView
			// calls in the cases do nothing, because enableView returns early on an enabled view.
			if (msg.what != 0)
				enableView(loginBtn);

			switch (msg.what) {
			case DIALOG_SHOW:
				showProgressDialog(null);
				break;
			case DIALOG_CANCEL:
				hideProgressDialog();
				enableView(loginBtn);
				break;
			case NOT_REGISTER:
				hideProgressDialog();
				// The value 2 equals NOT_REGISTER, so the unregistered-user dialog is chosen.
				showLoginState(2);
				enableView(loginBtn);
				break;
			case ERROR_PASSWORD:
				hideProgressDialog();
				showLoginState(3);
				loginBtn.requestFocus();
				enableView(loginBtn);
				break;
			case CHECK_IN_OK:
				recordUserName();
				hideProgressDialog();
				// The caller receives its own launching intent back with RESULT_OK.
				setResult(RESULT_OK, getIntent());
				finish();
				break;
			case ERROR_MSG:
				hideProgressDialog();
				enableView(loginBtn);
				showToast(info);
				break;
			case LOGIN_FAIL:
				hideProgressDialog();

				final CustomDialog loginFailDialog = new CustomDialog(
						FenvetixLoginActivity.this);
				loginFailDialog.setMessage("登录失败，请重新登录");
				loginFailDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginFailDialog.dismiss();
					}
				});
				loginFailDialog.show();
				enableView(loginBtn);
				break;
			case TO_SHOUDAN:
				recordUserName();
				startShouDan();
				finish();
				break;
			case MESSAGE_WHAT_SHOW_UPDATE_DIALOG: {
				// obj must be an Intent, or the cast throws.
				Intent intent = (Intent) msg.obj;
				startActivity(intent);
				break;
			}
			default:
				break;
			}
		};
	};

	private void startShouDan() {
		Intent i = new Intent();
		i.setClass(this, DeviceManagementActivity.class);
		startActivity(i);
	}

	/**
	 * When the box is checked the phone number is saved under "userName"; otherwise that key is
	 * overwritten with an empty string. commit writes synchronously.
	 */
	private void recordUserName() {
		if (checkkeep.isChecked()) {// 记住手机
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userName", phoneEdit.getText().toString());
			editor.commit();
		} else {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userName", "");
			editor.commit();
		}
	}

	/**
	 * The call passes the channel code, the device id, phone, params and the password encrypted by
	 * CipherHelper instance 1. Code "1002" maps to NOT_REGISTER, "1004" to ERROR_PASSWORD, and any
	 * other code except "0000" to ERROR_MSG; any exception, such as a null result or code, posts
	 * LOGIN_FAIL.
	 */
	private void startLogin() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				ApiResult result = null;
				try {
					showProgressDialog(null);
					result = BusinessApi2.getInstance().bindThirdParty(
							transInfo.getChannelCode(),
							CommonUtils2.getDeviceId(FenvetixLoginActivity.this),
							phone,
							params,
							CipherHelper.getInstance(1).encrypt(password));

					String errCode = result.code;
					Object obj = result.payload;
					String message = result.message;
					// info is set before any message is posted, so the ERROR_MSG toast shows the
					// text from this same response.
					info = message;
					// A non-JSONObject payload skips the error-code checks and reports an
					// interruption through fenvetixPayment, so no handler message is sent and the
					// button stays disabled.
					if (obj instanceof JSONObject) {

						// optString returns an empty string when "param" is missing, so s is never
						// null.
						String s = ((JSONObject) obj).optString("param");
						// On "0000" no handler message is posted, so the activity stays open with
						// the button disabled; what happens next is up to fenvetixPayment.retryPay,
						// whose listener callbacks are all empty.
						if (errCode.equals("0000")) {

							fenvetixPayment.onPaymentSuccess(s);
							fenvetixPayment.setIfFinish(true);
							fenvetixPayment.retryPay(FenvetixLoginActivity.this,
									new BusinessListener() {

										@Override
										public void onInterrupted(
												BusinessCode businessCode,
												int reason, String message) {
										}

										@Override
										public void onBusinessTimeout(
												BusinessCode businessCode) {
										}

										@Override
										public void onBusinessSucceed(
												BusinessCode businessCode,
												String payload) {
										}

										@Override
										public void onBusinessFailed(
												BusinessCode businessCode,
												String errorCode,
												String message) {
										}
									}, s);

						} else if (errCode.equals("1002")) {
							defaultHandler.sendEmptyMessage(NOT_REGISTER);
						} else if (errCode.equals("1004")) {
							defaultHandler.sendEmptyMessage(ERROR_PASSWORD);
						} else {
							defaultHandler.sendEmptyMessage(ERROR_MSG);
						}
					} else {
						fenvetixPayment.onInterrupted(0, "服务异常");
					}
				} catch (Exception e) {

					defaultHandler.sendEmptyMessage(LOGIN_FAIL);

				} finally {

					// This runs after every path, success included, and pairs with the
					// showProgressDialog call at the start of the try.
					hideProgressDialog();
				}
			}
		}).start();
	}

	/**
	 * Only the values of NOT_REGISTER and ERROR_PASSWORD show a dialog; any other value does
	 * nothing.
	 */
	private void showLoginState(int msg) {
		switch (msg) {
		case NOT_REGISTER:
			final CustomDialog dialog1 = new CustomDialog(
					FenvetixLoginActivity.this);
			dialog1.setTitle("用户名错误");
			dialog1.setMessage("输入的用户名未注册");
			dialog1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog1.dismiss();
				}
			});
			dialog1.show();

			break;
		case ERROR_PASSWORD:
			final CustomDialog dialog2 = new CustomDialog(
					FenvetixLoginActivity.this);
			dialog2.setTitle("登录失败");
			dialog2.setMessage("用户名或密码错误");
			dialog2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog2.dismiss();
				}
			});
			dialog2.show();
			break;
		}
	}

	/**
	 * Only an empty phone is rejected. For example, "  abc123 " trims to "abc123", length 6, and
	 * passes, while "12345" fails the 6 to 20 range.
	 */
	protected boolean isInputValid() {

		phone = phoneEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		if (phone.length() == 0) {
			showToast("请输入用户名");
			return false;
		} else if (password.length() < 6 || password.length() > 20) {
			showToast("请输入6-20位登录密码");
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回时，将手机号填回输入框
		if (data != null && requestCode == 111) {
			phoneEdit.setText(data.getStringExtra("phoneNumber"));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 获取签名信息
	 */
	private String getSignatureMd5() {
		String d = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);

			Signature[] signs = packageInfo.signatures;
			if (signs.length != 0) {
				String s = CommonUtils2.md5(signs[0].toCharsString()
						+ "SIGNATURE_SALT_PLACEHOLDER" + password);

				d = CipherHelper.getInstance(1).encrypt(s);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getSignatureMd5", e.toString());
		}
		return d;
	}

	@Override
	protected void disableView(View v) {
		// Marking the view pressed keeps the button looking held down while the request runs; the
		// early return makes repeat calls do nothing.
		if (v == null || v.isEnabled() == false)
			return;
		v.setEnabled(false);
		v.setPressed(true);
	}

	@Override
	protected void enableView(View v) {
		// This mirrors disableView: it clears the pressed look and does nothing on a null or
		// already enabled view.
		if (v == null || v.isEnabled() == true)
			return;
		v.setEnabled(true);
		v.setPressed(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
