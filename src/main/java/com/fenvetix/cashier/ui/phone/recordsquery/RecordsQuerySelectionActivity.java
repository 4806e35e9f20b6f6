package com.fenvetix.cashier.ui.phone.recordsquery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.fenvetix.cashier.net.IdentityInfo;
import com.fenvetix.cashier.net.RecordPayInfo;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the period of the trade record query (today, the last 7 or 30 days), queries the first
 * page of all deal types and shows it in TradeRecordQueryResultActivity.
 */
public class RecordsQuerySelectionActivity extends BaseActivity {
    private RadioGroup periods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_query_selection"));
        initUI();
    }

    @Override
    protected void initUI() {
        initNavigation();
        setTitle("交易查询");
        periods = (RadioGroup) findViewById(getId("query_period"));
        periods.check(getId("query_today"));
        BtnWithTopLine query = (BtnWithTopLine) findViewById(getId("query_btn"));
        query.setBtnText("查询");
        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = periods.getCheckedRadioButtonId();
                // Days counted back from today: 29 for the month and 6 for the week. Today is
                // included, so the ranges are 30 and 7 calendar days. With nothing checked the
                // query covers today only.
                query(checked == getId("query_month") ? 29 : checked == getId("query_week") ? 6 : 0);
            }
        });
    }

    private void query(final int daysBack) {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, -daysBack);
        // The digits and colons in the pattern are not pattern letters and are copied as is. So
        // start is midnight of the first day, and end is 23:59:59 of today.
        final String start = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.CHINA).format(from.getTime());
        final String end = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.CHINA).format(Calendar.getInstance().getTime());
        runOnBackThread("records query", new Runnable() {
            @Override
            public void run() {
                showProgressDialog("正在查询");
                try {
                    BusinessApi2 api = BusinessApi2.getInstance();
                    // A new IdentityInfo is used as the all-types filter. The same object is
                    // passed on as the chosen type.
                    IdentityInfo all = new IdentityInfo();
                    RecordPayInfo records = api.queryRecords(all.getDealTypeName(), all.getDealTypeCode(), "", "1",
                            start, end, "");
                    // On failure only the message is shown and no screen is opened. The finally
                    // block still hides the dialog.
                    if (!records.isSuccess()) {
                        showMessage(records.getErrorMessage());
                        return;
                    }
                    ArrayList<IdentityInfo> types = new ArrayList<IdentityInfo>(api.listAccountTypes());
                    // A missing page is replaced by an empty one, so the result screen always gets
                    // a page; its total page count is then 0.
                    SerializableRecords page = records.getRecords() != null ? records.getRecords() : new SerializableRecords();
                    final Intent intent = new Intent(RecordsQuerySelectionActivity.this, TradeRecordQueryResultActivity.class);
                    intent.putExtra("RECORDS_LIST", page);
                    intent.putExtra("DEAL_TYPE", all);
                    intent.putExtra("DEAL_TYPES", types);
                    intent.putExtra("QUERY_DATE", start + "," + end);
                    // Five comma-joined values in this order: success amount, success count,
                    // cancel amount, cancel count, total pages. The result screen must split them
                    // in the same order.
                    intent.putExtra("RECORDS_AMOUNT_SIZE", records.getSuccessAmount() + "," + records.getSuccessCount()
                            + "," + records.getCancelAmount() + "," + records.getCancelCount() + "," + page.getTotalPage());
                    // The activity is started from the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    showErrorMessage(e);
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }
}
