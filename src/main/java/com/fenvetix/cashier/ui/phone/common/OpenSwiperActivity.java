/*
 * Asks the user to confirm binding a newly found card reader to the logged-in user. When the user
 * confirms, a background thread sends the bind request with reader, user and device details, then
 * sends a message code describing the outcome. handleMessage turns those codes into a progress
 * dialog, prompts or error dialogs, and closes the activity. On success it shows a prompt for two
 * seconds and then returns RESULT_OK.
 */
package com.fenvetix.cashier.ui.phone.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.custom.DialogCreator;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 开通刷卡器,并自动向服务器提交 绑定PSAM卡与用户 请求
 *
 */
public class OpenSwiperActivity extends BaseActivity implements DialogInterface.OnClickListener,
		android.view.View.OnClickListener {
	private CustomDialog dialog2;
	/**
	 * 服务器返回的提示信息
	 */
	private String info = null;
	/**
	 * Message codes sent by the worker thread; NEXT_STEP is sent with a delay after success, and
	 * DIALOG_CANCEL is handled as a no-op.
	 */
	private final int DIALOG_CANCEL = 0x00;
	private final int DIALOG_SHOW = 0x01;
	private final int NEXT_STEP = 0x02;
	private final int ERROR_MSG = 0x03;
	private final int OPEN_SWIPER_DONE = 0x04;
	/**
	 * 无SIM卡，不能绑定
	 */
	private final int MESSAGE_WHAT_NO_SIM = 0x05;
	/**
	 * 绑定时发生异常
	 */
	private final int MESSAGE_WHAT_HANDLE_EXCEPTION= 0x06;


	/**
	 * Set to this in onCreate; the exception branch closes the activity only through this
	 * reference.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomDialog dialog = DialogCreator.createFullContentDialog(this, "放弃",
				"继续", String.format(
						"发现新刷卡器，此刷卡器即将与用户%s绑定，下次使用此刷卡器时请用该用户名登录",
						AppConfig.TransType.loginName), this, this);
		dialog.show();
		context = this;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// The positive button closes the dialog and the activity without binding; the negative
		// button starts the bind.
		case DialogInterface.BUTTON_POSITIVE:
			dialog.cancel();
			finish();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			bindPsamCardToUser();
			break;
		}
	}

	@Override
    protected void onResume() {
		super.onResume();
	}

	/**
	 * 绑定PSAM卡与用户
	 */
	private void bindPsamCardToUser() {
		// Runs the network call off the calling thread and reports back only through messages.
		new Thread(new Runnable() {

			public void run() {
				try {
					// Sent first so a progress dialog appears; handleMessage hides it again on
					// every later message.
					defaultHandler.sendEmptyMessage(DIALOG_SHOW);
					String psamCode = AppConfig.swiperId;
					String userName = CommonUtils2.getUserName();
					ApiResult apiResult;
					String userNo = "";
					String deviceId = CommonUtils2.deviceInfo.getDeviceId();
					String deviceType=CommonUtils2.deviceInfo.getDeviceType();
					String deviceSerial = CommonUtils2.getDeviceSerial();

					apiResult =BusinessApi.getInstance().bindPsamCardToUser(AppConfig.TransType.loginName, psamCode, userNo,userName, deviceId,deviceType,deviceSerial);
					String code = apiResult.code;
					String message2 = apiResult.message;
					info = message2;

					// "0000" means success; "1026" together with an empty user name means there is
					// no SIM; any other code shows the server message.
					if (code.equals("0000")) {
						defaultHandler.sendEmptyMessage(OPEN_SWIPER_DONE);
					} else if("1026".equals(apiResult.code) && "".equals(CommonUtils2.getUserName())){
						defaultHandler.sendEmptyMessage(MESSAGE_WHAT_NO_SIM);
					} else {
						defaultHandler.sendEmptyMessage(ERROR_MSG);
					}
				} catch (Exception ex) {
					// The exception travels in msg.obj so handleMessage can pick the prompt by its
					// type.
					Message msg = new Message();
					msg.what = MESSAGE_WHAT_HANDLE_EXCEPTION;
					msg.obj = ex;
					defaultHandler.sendMessage(msg);

				}
			};
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		// Called for every message, so DIALOG_SHOW hides and then shows the progress dialog.
		hideProgressDialog();
		if (msg.what == MESSAGE_WHAT_HANDLE_EXCEPTION) {
			Exception e = (Exception) msg.obj;
			// Connection and host errors show "网络异常", a read timeout shows "网络超时", and in both
			// cases the activity stays open. Any other exception is logged and the activity
			// closes.
			if (e instanceof SocketException
					|| e instanceof UnknownHostException
					|| e instanceof ConnectTimeoutException) {
				// 网络异常提示
				DialogCreator.createFullContentDialog(this, "确定", null,
						"网络异常",this, null).show();
				return true;
			} else if (e instanceof SocketTimeoutException) {
				DialogCreator.createFullContentDialog(this, "确认", null,
						"网络超时",this, null).show();
				return true;

			}else{
				// 其他异常提交日志
				CommonUtils2.logException(e);
				if (context instanceof OpenSwiperActivity) {
					((Activity) context).finish();
				}
				return true;

			}

		}

		switch (msg.what) {
		case DIALOG_CANCEL:
			break;
		case DIALOG_SHOW:
			showProgressDialog(null);
			break;
		case NEXT_STEP:
			// Reached two seconds after the success prompt; it closes the prompt and returns
			// RESULT_OK to the caller.
			if (dialog2 != null && dialog2.isShowing()) {
				dialog2.cancel();
			}

			setResult(Activity.RESULT_OK);
			finish();
			break;
		case ERROR_MSG:
			CommonUtils2.showInfo(info);
			finish();
			break;
		case OPEN_SWIPER_DONE:
			dialog2 = DialogCreator.createPromptDialog(this, true, "开通完成");
			dialog2.show();
			defaultHandler.sendEmptyMessageDelayed(NEXT_STEP, 2000);
			break;
		case MESSAGE_WHAT_NO_SIM:
			// The activity stays open behind the no-SIM dialog.
			CustomDialog dialog = DialogCreator.createFullContentDialog(this,
					"确定", null, "开通刷卡器需要与SIM卡绑定，请插入SIM卡",
					this, null);
			dialog.show();
			break;

		default:
			break;
		}
		return true;

	}

	@Override
	public void onClick(View v) {
	}
}
