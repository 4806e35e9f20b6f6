package com.fenvetix.cashier.ui.phone.remittance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.component.VerticalListView;

/**
 * Shows the remittance to confirm (payee, bank, amount, fee); confirming goes to the card swipe
 * (RemittancePaymentActivity).
 */
public class RemittanceOrderConfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_remittance_order_confirm"));
        initUI();
    }

    @Override
    protected void initUI() {
        initNavigation();
        setTitle("确认转账信息");
        // trans_info must hold a RemittanceTransInfo. It is cast and used without a check.
        RemittanceTransInfo info = (RemittanceTransInfo) getIntent().getSerializableExtra("trans_info");
        ((VerticalListView) findViewById(getId("remit_confirm_info"))).addList(this, info.getConfirmInfo());
        BtnWithTopLine confirm = (BtnWithTopLine) findViewById(getId("btn_confirm"));
        confirm.setBtnText("确认转账");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same intent is forwarded, so trans_info and every other extra reach
                // RemittancePaymentActivity unchanged. This screen stays under it.
                Intent intent = getIntent();
                intent.setClass(RemittanceOrderConfirmActivity.this, RemittancePaymentActivity.class);
                startActivity(intent);
            }
        });
    }
}
