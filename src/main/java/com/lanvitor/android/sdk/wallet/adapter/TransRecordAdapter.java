/*
 * Shows Bill entries as transaction rows and opens a detail screen for the tapped one. getView
 * reuses rows through a ViewHolder kept in the row tag, stores the row's Bill in that holder, and
 * registers the adapter itself as the row's click listener. onClick reads the holder back from the
 * clicked view's tag and passes its Bill to NewTransDetailActivity under the TRANS_RECORD extra.
 * fill sets the icon, name, amount, time, fee and state, and the status code picks the state
 * colour.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.activity.NewTransDetailActivity;
import com.lanvitor.android.sdk.wallet.api.model.Bill;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.ImageUtil;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;

import java.util.List;

public class TransRecordAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<Bill> mRecordList;
    private LayoutInflater layoutInflater;

    /**
     * The list is used as given and must be non-null, because getCount and getItem call it
     * directly.
     */
    public TransRecordAdapter(Context context, List<Bill> recordList) {
        this.mContext = context;
        this.mRecordList = recordList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated against the parent without attaching it, so the row layout keeps its own
            // layout params.
            view = layoutInflater.inflate(R.layout.walletsdk_item_trans_record, parent, false);
            holder.loadViews(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // The Bill is stored on every bind, not only when the row is created, so a reused row
        // opens its current record.
        holder.bill = mRecordList.get(position);
        holder.fill(holder.bill);
        // One listener instance serves all rows and tells them apart by the holder in each row's
        // tag.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks that CommonUtils.isFastDoubleClick flags for this view are dropped, so a quick
        // second tap does not open the detail screen twice.
        if (CommonUtils.isFastDoubleClick(v)) {
            return;
        } else {
            ViewHolder holder = (ViewHolder) v.getTag();
            Intent intent = new Intent(mContext, NewTransDetailActivity.class);
            // For putExtra to accept it here, Bill must be Parcelable or Serializable.
            intent.putExtra("TRANS_RECORD", holder.bill);
            mContext.startActivity(intent);
        }
    }

    class ViewHolder {
        Bill bill;
        ImageView iv_business_icon;
        TextView tv_business_type_info;
        TextView tv_amount;
        TextView tv_time;
        TextView tv_state;
        TextView tv_fee;

        public void loadViews(View view) {
            iv_business_icon = (ImageView) view.findViewById(R.id.iv_business_icon);
            tv_business_type_info = (TextView) view.findViewById(R.id.tv_business_type_info);
            tv_amount = (TextView) view.findViewById(R.id.tv_amount);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_state = (TextView) view.findViewById(R.id.tv_state);
            tv_fee = (TextView) view.findViewById(R.id.tv_fee);
        }

        public void fill(Bill bill) {
            if (bill != null) {
                ImageUtil.load(iv_business_icon, bill.getTradeIcon(), R.drawable.ic_trade_default);
                tv_business_type_info.setText(bill.getRecordName());
                tv_amount.setText(bill.getTransactionMoney() + "元");
                String cleanString = bill.getRecordCreatTime();
                // Drops the last three characters of the creation time; for example a value ending
                // in 12:30:45 is shown ending in 12:30.
                cleanString = cleanString.substring(0, cleanString.length() - 3);
                tv_time.setText(cleanString);

			/*
			 * 显示手续费 
			 */
                if (!StringUtils.isBlank(bill.getRecordNameSfee())) {
                    tv_fee.setVisibility(View.VISIBLE);
                    tv_fee.setText(bill.getRecordNameSfee());
                } else {
                    // Hidden when blank, so a reused row shows no fee left over from another bill.
                    tv_fee.setVisibility(View.GONE);
                }

			/*
			 * 显示交易状态 
			 */
                if (!StringUtils.isBlank(bill.getTransactionOtherInfo())) {
                    // When other info is present it replaces the status text and is always light
                    // grey, whatever the status code.
                    tv_state.setText(bill.getTransactionOtherInfo());
                    tv_state.setTextColor(mContext.getResources().getColor(
                            R.color.text_light_grey));
                } else {
                    tv_state.setText(bill.getTransactionInfo());
                    // Status codes are compared as strings: 2 is red, 0 light blue and 1 the
                    // default filter colour; any other code keeps the colour the view already has.
                    if ("2".equals(bill.getTransactionStatus())) {
                        tv_state.setTextColor(mContext.getResources().getColor(
                                R.color.red));
                    } else if ("0".equals(bill.getTransactionStatus())) {
                        tv_state.setTextColor(mContext.getResources().getColor(
                                R.color.text_light_blue));
                    } else if ("1".equals(bill.getTransactionStatus())) {
                        tv_state.setTextColor(mContext.getResources().getColor(
                                R.color.text_filter_default));
                    }
                }
            }

        }

    }

}
