/*
 * Shows the transaction records for one account inside a NewTransRecordFragment and lets the user
 * narrow the list with a drop-down filter. The account code goes from the start intent into the
 * fragment's arguments. The filter popup is built on first open; the Option it reports sends its
 * value to the fragment's switchType and its label to the heading above the list. The filter
 * button text switches between the pack-up and filter strings as the popup opens and is dismissed.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.model.Option;
import com.lanvitor.android.sdk.wallet.dialogs.BillFilterPopWindow;
import com.lanvitor.android.sdk.wallet.fragment.NewTransRecordFragment;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;

/**
 * 交易記錄頁
 */
public class TransRecordActivity extends BaseActivity implements View.OnClickListener {
    private View tv_cancel;
    private TextView tv_filter;
    private BillFilterPopWindow billFilterPopWindow;
    private NewTransRecordFragment mNewTransRecordFragment;
    private LinearLayout ll_title;
    private TextView bill_state_info;

    /**
     * 启动入金记录页面
     *
     * @param context
     * @param accountCode 账户code
     */
    public static void startEarnestMoneyRecord(Context context, String accountCode) {
        Intent intent = new Intent(context, TransRecordActivity.class);
        intent.putExtra("accountCode", accountCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_trans_record);
        initView();
    }

    private void initView() {
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_filter = (TextView) findViewById(R.id.tv_filter);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        bill_state_info = (TextView) findViewById(R.id.bill_state_info);

        tv_cancel.setOnClickListener(this);
        tv_filter.setOnClickListener(this);

        // The fragment is added only when none is already in the container, so a recreated
        // activity reuses the restored copy.
        String accountCode = getIntent().getStringExtra("accountCode");
        mNewTransRecordFragment = (NewTransRecordFragment) getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        if (mNewTransRecordFragment == null) {
            mNewTransRecordFragment = new NewTransRecordFragment();
            mNewTransRecordFragment.setArguments(NewTransRecordFragment.createEarnestMoneyArguments(accountCode));
            // commitAllowingStateLoss lets the add run even after the activity state has been
            // saved; if that state is later restored, the transaction may be lost.
            getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, mNewTransRecordFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastDoubleClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            this.finish();
        } else if (id == R.id.tv_filter) {
            // Tapping the filter button while the popup shows closes it; any other tap opens it.
            if (billFilterPopWindow != null && billFilterPopWindow.isShowing()) {
                billFilterPopWindow.cancleWindow();
            } else {
                showBillFilter();
            }
        }
    }

    private void showBillFilter() {
        // The popup and both listeners are created once and reused, so setDefaultSelect(0) runs
        // only on the first open.
        if (billFilterPopWindow == null) {
            billFilterPopWindow = new BillFilterPopWindow(this);
            //默认选中
            billFilterPopWindow.setDefaultSelect(0);
            billFilterPopWindow.setOnSelectListener(new BillFilterPopWindow.OnSelectListener() {

                @Override
                public void onSelect(Option option) {
                    String all = getResources().getString(R.string.walletsdk_trans_record);
                    // Value "0" shows the plain record title; any other value puts the option
                    // label in front of it, e.g. a label L gives L followed by the title text.
                    bill_state_info.setText(!option.getValue().equals("0") ? option.getLabel() + all : all);
                    // mNewTransRecordFragment is either the fragment restored by the manager or
                    // the one added in initView.
                    mNewTransRecordFragment.switchType(option.getValue());
                }
            });
            billFilterPopWindow.setOnDismissListener(new BillFilterPopWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tv_filter.setText(getResources().getString(R.string.filter));
                }
            });
        }
        // The button shows the pack-up text while the popup is open; the dismiss listener puts the
        // filter text back.
        tv_filter.setText(getResources().getString(R.string.pack_up));
        billFilterPopWindow.showAsDropDown(ll_title);
    }
}
