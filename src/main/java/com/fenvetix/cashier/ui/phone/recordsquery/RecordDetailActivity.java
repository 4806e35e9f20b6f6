package com.fenvetix.cashier.ui.phone.recordsquery;

import android.os.Bundle;
import android.widget.TextView;

import com.fenvetix.cashier.common.date.DateFormatUtil;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.util.CardNoMask;
import com.fenvetix.cashier.util.CommonUtils2;

/**
 * One trade of the record query ("Record_detail").
 */
public class RecordDetailActivity extends BaseActivity {

    /** A server time as yyyy-MM-dd HH:mm:ss. */
    public static String date(String dateTime) {
        return DateFormatUtil.formatDate(dateTime, "yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_record_detail"));
        initUI();
    }

    @Override
    protected void initUI() {
        initNavigation();
        setTitle("交易详情");
        // The caller must put a RecordDetail under "Record_detail". Its fields are read below
        // without a check.
        RecordDetail record = (RecordDetail) getIntent().getSerializableExtra("Record_detail");
        show("detail_type", record.getDealTypeName());
        show("detail_amount", CommonUtils2.formatAmount(record.getDealAmount()));
        show("detail_card", CardNoMask.maskCardNo(record.getPaymentAccount()));
        show("detail_time", date(record.getDealDateTime()));
        // Only the exact status "SUCCESS" reads 成功. Every other value, including "", shows 失败.
        show("detail_status", "SUCCESS".equals(record.getStatus()) ? "成功" : "失败");
        show("detail_sid", record.getSid());
    }

    private void show(String id, String text) {
        ((TextView) findViewById(getId(id))).setText(text);
    }
}
