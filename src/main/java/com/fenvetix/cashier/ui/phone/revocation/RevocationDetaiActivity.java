/*
 * Shows the order that is about to be refunded and hands the same intent on to
 * RevocationPaymentActivity. initUI binds the views and then calls initData, which fills them from
 * the trans_info extra and the merchant data in AppConfig.
 */
package com.fenvetix.cashier.ui.phone.revocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;

public class RevocationDetaiActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView merchant_name;
	private TextView order_no;
	private TextView order_time;
	private TextView money;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("fenvetix_activity_tuikuan_detail"));
		initUI();
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		navigationBar.setTitle("退款");
		// Back only finishes this screen; there is no other cleanup.
		navigationBar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		BtnWithTopLine next = (BtnWithTopLine) findViewById(getId("next"));
		next.setBtnText("下一步");
		next.setOnClickListener(this);
		merchant_name = (TextView)findViewById(getId("merchant_name"));
		order_no = (TextView)findViewById(getId("order_no"));
		order_time = (TextView)findViewById(getId("order_time"));
		money = (TextView)findViewById(getId("order_money"));
		initData();
	}

	private void initData() {
		// The launching intent must carry a PaymentForCallTransInfo under trans_info, because its
		// getters are called with no null check.
		PaymentForCallTransInfo transInfo = (PaymentForCallTransInfo) getIntent().getSerializableExtra("trans_info");
		merchant_name.setText(AppConfig.merchantInfo.getMerchantName());
		order_no.setText(transInfo.getOrderId());
		// Timestamp and amount are formatted by CommonUtils2 before display, not shown as stored.
		order_time.setText(CommonUtils2.formatTimeStamp(transInfo.getTimeStamp()));
		money.setText(CommonUtils2.formatOrderAmount(transInfo.getAmount()));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == getId("next")){
			// Forwarding getIntent() keeps trans_info and any other extras for the payment screen.
			Intent intent = getIntent();
			intent.setClass(this, RevocationPaymentActivity.class);
			startActivity(intent);
		}
	}
}
