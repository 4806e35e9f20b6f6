package com.lanvitor.android.sdk.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.model.Bill;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;

/**
 * The detail of one bill of the bill list (extra TRANS_RECORD).
 */
public class NewTransDetailActivity extends BaseActivity {

    /**
     * The close button is wired before the bill check, so it works on the layout even if the
     * screen ends at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_trans_detail);
        findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bill bill = (Bill) getIntent().getSerializableExtra("TRANS_RECORD");
        // Without a bill there is nothing to show, so the screen closes and no row is filled.
        if (bill == null) {
            finish();
            return;
        }
        setText(R.id.tv_title, bill.getRecordDetailTitle());
        // The unit suffix keeps this text from ever being blank, so the amount row always stays
        // visible.
        setText(R.id.tv_amount, bill.getTransactionMoney() + "元");
        // The other info wins; the plain transaction info shows only when the other info is blank.
        setText(R.id.tv_state, StringUtils.isBlank(bill.getTransactionOtherInfo())
                ? bill.getTransactionInfo() : bill.getTransactionOtherInfo());
        setText(R.id.tv_serial_number, bill.getSerialNumber());
        setText(R.id.tv_time, bill.getRecordCreatTime());
        setText(R.id.tv_funding_sources, bill.getFundingSources());
        setText(R.id.tv_balance, bill.getTransactionBalance());
        setText(R.id.tv_fee, bill.getRecordDetailTitleSfee());
    }

    /**
     * Each id must be a TextView whose parent is its whole row, because blank or null text hides
     * that parent.
     */
    private void setText(int id, String text) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(text);
        // Rows the bill has nothing for are left out.
        ((View) textView.getParent()).setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
    }
}
