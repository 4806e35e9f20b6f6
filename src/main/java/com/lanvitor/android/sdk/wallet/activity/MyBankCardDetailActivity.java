/*
 * Shows the bank card passed under KEY_BANK_CARD and lets the user delete it. Delete first asks
 * for the pay password through PasswordHelper. Only when the helper reports a verified password
 * does doDelete send the password and card id, then close the screen on success.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.MobilePayResClient;
import com.lanvitor.android.sdk.wallet.api.Response;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.sdk.wallet.utils.PasswordHelper;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;
import com.lanvitor.android.utils.ToastUtil;

public class MyBankCardDetailActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "MyBankCardDetailActivity";
	/**
	 * Extra key for a serializable BankCard. MyBankCardListActivity uses it to pass the tapped
	 * card.
	 */
	public static final String KEY_BANK_CARD = "BANK_CARD";
	private BankCard bankCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walletsdk_activity_my_bank_card_detail);
		// Precondition: the extra must be present, because initView and doDelete read fields of
		// bankCard directly.
		bankCard = (BankCard)getIntent().getSerializableExtra(KEY_BANK_CARD);
		initView();
	}

	private void initView() {
		findViewById(R.id.iv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_delete).setOnClickListener(this);

		TextView tv_bank = (TextView) findViewById(R.id.tv_bank_name);
		TextView tv_number = (TextView) findViewById(R.id.tv_card_no);
		tv_bank.setText(bankCard.getBankName() + " 借记卡");
		// The card number is shown through StringUtils.formatBankCardNo rather than as raw text.
		tv_number.setText(StringUtils.formatBankCardNo(bankCard.getCardNo()));
	}

	@Override
	public void onClick(View v) {
		// Drops a repeated tap so the password prompt or finish does not fire twice.
		if (CommonUtils.isFastDoubleClick(v)){
			return;
		}
		int viewID = v.getId();
		if (viewID == R.id.iv_cancel) {
			finish();
		} else if (viewID == R.id.tv_delete) {
			// Anchors the password input on the content root. Deletion starts only from the
			// verified-password callback.
			PasswordHelper.showInputPassWord(findViewById(android.R.id.content),
				R.string.delete_bank_card, R.string.input_pay_password_auth_info, new PasswordHelper.VerifyPwdAdapter() {
				@Override
				public void onVerifyCurrentPwdSuccess(String pwd) {
					doDelete(pwd);
				}
			});
		}
	}

	private void doDelete(String pwd) {
		// Both callbacks dismiss the dialog, so it is closed whatever the outcome.
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(getString(R.string.deleting));
		MobilePayResClient.getInstance().deleteBankCard(this, pwd, bankCard.getId(), new AbstractRestClient.ResponseCallBack() {
			@Override
			public void onFailure(Response response, Throwable e) {
				// On failure the screen stays open, so the user can try the deletion again.
				NetworkToastUtil.showResponseMessage(response, e, null);
				loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(Response response) {
				ToastUtil.show(getString(R.string.delete_success));
				loadingDialog.dismiss();
				// Finishing returns to MyBankCardListActivity, whose onResume refetches the cards
				// so the deleted one disappears.
				finish();
			}
		});
	}

}
