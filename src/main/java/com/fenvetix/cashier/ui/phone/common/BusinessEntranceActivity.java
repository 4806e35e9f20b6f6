/*
 * Shows the entry menu of the cashier: each business button opens its own activity and, for most
 * of them, hands over a new transaction-info object. After the listeners are set, the merchant's
 * operation codes are matched against a fixed table and each matching button is made visible. The
 * incoming intent is reused for every forward, so its extras travel to the next activity.
 * Cancelling closes the menu and releases the global AppConfig.
 */
package com.fenvetix.cashier.ui.phone.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.phone.balance.QueryBalanaceInfo;
import com.fenvetix.cashier.ui.phone.balance.QueryBalanceActivity;
import com.fenvetix.cashier.ui.phone.collection.CollectionTransInfo;
import com.fenvetix.cashier.ui.phone.creditcardpayment.CreditCardPaymentInfo;
import com.fenvetix.cashier.ui.phone.creditcardpayment.CreditCardPaymentMainActivity;
import com.fenvetix.cashier.ui.phone.mobilecharge.FenvetixRechargeOrderInputActivity;
import com.fenvetix.cashier.ui.phone.mobilecharge.MobileRechargeInfo;
import com.fenvetix.cashier.ui.phone.recordsquery.RecordsQuerySelectionActivity;
import com.fenvetix.cashier.ui.phone.remittance.RemittanceOrderInputActivity;
import com.fenvetix.cashier.ui.phone.remittance.RemittanceTransInfo;
import com.fenvetix.cashier.ui.phone.revocation.RevocationConfirmActivity;
import com.fenvetix.cashier.ui.phone.revocation.RevocationInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessEntranceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI looks up views by id names, so they must all exist in this layout.
        setContentView(getLayout("fenvetix_activity_business_entrance"));
        initUI();
    }

    /**
     * Adapter over a BusinessItem list that inflates a new item view on each getView call and sets
     * only its name text.
     */
    private class BusinessListAdapter extends BaseAdapter{
        private Context context;
        private List<BusinessItem> businessItemList;

        @Override
        public int getCount() {
            return businessItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return businessItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = LinearLayout.inflate(context,getLayout("fenvetix_business_list_item"),null);
            TextView name = (TextView) itemView.findViewById(getId("business_name"));
            name.setText(businessItemList.get(position).name);
            return itemView;
        }

        private BusinessListAdapter(Context context, List<BusinessItem> businessItemList){
            this.context = context;
            this.businessItemList = businessItemList;
        }
    }

    /**
     * Pairs a display name with a class name; the adapter reads only the name.
     */
    private class BusinessItem {
        public String name;
        public String className;
        private BusinessItem(String name, String className){
            this.name = name;
            this.className = className;
        }
    }

    /**
     * getIntent returns this activity's own Intent, which is changed in place: extras it arrived
     * with are passed on, and a trans_info put by an earlier forward stays when a later call
     * passes null.
     */
    protected void forwardActivity(Class activity, PaymentForCallTransInfo transInfo) {
        Intent intent = getIntent();
        intent.setClass(this, activity);
        if (transInfo != null) {
            intent.putExtra("trans_info", transInfo);
        }
        startActivity(intent);
    }

    @Override
    protected void initUI() {
        super.initUI();
        navigationBar.setTitle("示例收银台");
        // Each click builds a new trans-info object, so separate attempts never share one
        // instance.
        findViewById(getId("to_collection")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardActivity(FenvetixAmoutInputActivity.class, new CollectionTransInfo());
            }
        });
        findViewById(getId("to_revocation")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardActivity(RevocationConfirmActivity.class, new RevocationInfo());
            }
        });
        findViewById(getId("to_credit_card_payment")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardActivity(CreditCardPaymentMainActivity.class, new CreditCardPaymentInfo());
            }
        });
        findViewById(getId("to_remittance")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardActivity(RemittanceOrderInputActivity.class, new RemittanceTransInfo());
            }
        });
        findViewById(getId("to_phone_recharge")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardActivity(FenvetixRechargeOrderInputActivity.class, new MobileRechargeInfo());
            }
        });
        findViewById(getId("to_balance_query")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardActivity(QueryBalanceActivity.class, new QueryBalanaceInfo());
            }
        });
        findViewById(getId("to_record_query")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With null, no new trans_info is added, though one already in the reused intent
                // is still sent.
                forwardActivity(RecordsQuerySelectionActivity.class, null);
            }
        });
        // Maps operation codes to the id names of the buttons they unlock.
        Map<String, String> permission = new HashMap<String, String>();
        permission.put("P00001", "to_collection"); //收款
        permission.put("P00003", "to_revocation"); //撤销
        permission.put("C00001", "to_balance_query"); //余额查询
        permission.put("C00002", "to_phone_recharge"); //手机充值
        permission.put("C00003", "to_remittance"); //转账汇款
        permission.put("C00004", "to_credit_card_payment"); //信用卡还款
        permission.put("Q00001", "to_record_query"); //交易记录查询
        // getOpCodes must not return null, or the for-each loop throws a NullPointerException.
        List<String> op_code = AppConfig.merchantInfo.getOpCodes();
        for (String op : op_code) {
            // Codes missing from the table are ignored. This loop only sets VISIBLE, so buttons
            // without a matching code keep the visibility set in the layout.
            if (permission.containsKey(op)) {
                findViewById(getId(permission.get(op))).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void cancelClick() {
        // AppConfig is released right after finish, when the menu is cancelled.
        finish();
        AppConfig.release();
    }
}
