/*
 * Shows a merchant recharge confirmation built from the serialized trans_info extra. Pressing
 * confirm forwards the same intent to the payment screen. Both the navigation back action and the
 * hardware back key cancel the flow through usrCancel instead of returning to the previous screen.
 */
package com.fenvetix.cashier.ui.phone.recharge;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.util.CommonUtils2;

/**
 * 商家充值支付
 * 
 * 
 */
public class FenvetixRechargeConfirmActivity extends BaseActivity {

	private PaymentForCallTransInfo merchantPayTransInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("fenvetix_activity_merchant_recharge_confirm"));
		this.merchantPayTransInfo = (PaymentForCallTransInfo) getIntent()
				.getSerializableExtra("trans_info");
		initUI();
	}

	@Override
	protected void initUI() {

		TextView tvAmount = (TextView) findViewById(getId("amount"));
		TextView tvOrganization = (TextView) findViewById(getId("tv_organization_value"));

		tvAmount.setText(this.merchantPayTransInfo.getProductName());
		tvOrganization.setText(CommonUtils2.formatAmount(merchantPayTransInfo.getAmount()));

		BtnWithTopLine btn = (BtnWithTopLine) findViewById(getId("next"));
		btn.setBtnText("确定");
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwarding getIntent keeps the trans_info extra, so the payment screen receives
				// the same transaction.
				FenvetixRechargeConfirmActivity.this.startActivity(getIntent()
						.setClass(FenvetixRechargeConfirmActivity.this,
								FenvetixRechargePaymentActivity.class));

			}
		});
		initNavigation();
		setTitle(merchantPayTransInfo.getTransTitle());
		showNavigationBack();
	}

	@Override
	protected void onNavigationBackPressed() {
		usrCancel();
	}

	@Override
	public void onBackPressed() {
		// Overridden so the hardware back key cancels the transaction rather than just closing
		// this screen.
		usrCancel();
	}
}
