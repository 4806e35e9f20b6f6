/*
 * Binds the trade records of one order to timeline rows, one row per record. getView inflates or
 * reuses a row, and ViewHolder caches the row's child views in the row tag. fill then writes the
 * record at that position into those views. The payment method string picks the amount label, the
 * numeric status picks the state colour, and position 0 gets the top timeline image. With a null
 * or empty list the adapter still reports one row, and fill hides that row.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.model.TradeRecords;
import com.lanvitor.android.sdk.wallet.utils.MoneyUtil;

import java.util.List;

public class SeparateOrdersAdapter extends BaseAdapter {
    /**
     * Pay method codes compared against TradeRecord.getPay_method(); the pos and both lakala codes
     * share one POS label.
     */
    private static final String PAY_METHOD_BALANCE = "balance";
    private static final String PAY_METHOD_LIANLIANPAY = "umpay";
    private static final String PAY_METHOD_POS = "pos";
    private static final String PAY_METHOD_FENVETIX_CC = "lakalacc";
    private static final String PAY_METHOD_FENVETIX_DC = "lakaladc";
    private static final String PAY_METHOD_WEIXIN = "wechat";
    private static final String PAY_METHOD_ZHIFUBAO = "alipay";
    private List<TradeRecords.TradeRecord> mTradeRecords;
    /**
     * Row count reported when there are no records, so the list still requests one view, which
     * fill then hides with GONE.
     */
    private static final int DEFAULT_COUNT = 1;
    private Activity activity;

    /**
     * Keeps the list reference as given; the activity supplies the layout inflater and the
     * resources for the state colours.
     */
    public SeparateOrdersAdapter(Activity activity, List<TradeRecords.TradeRecord> mTradeRecords) {
        super();
        this.mTradeRecords = mTradeRecords;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // A fresh row: the holder looks up its child views once and is stored as the tag, so a
            // reused row skips the findViewById calls.
            convertView = activity.getLayoutInflater().inflate(R.layout.walletsdk_item_separate_order, null);
            holder = new ViewHolder();
            holder.loadViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Passes the whole list with the position so fill can choose the timeline image and handle
        // the empty case itself.
        holder.fill(convertView, position, mTradeRecords);

        return convertView;
    }

    /**
     * 没有记录时仍返回一项，该项在 fill 中被隐藏
     */
    @Override
    public int getCount() {
        if (mTradeRecords == null) {
            return DEFAULT_COUNT;
        } else if (mTradeRecords.size() == 0) {
            return DEFAULT_COUNT;
        } else {
            return mTradeRecords.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the placeholder row that getCount reports when there are no records;
        // otherwise position must be below the list size.
        if (mTradeRecords == null) {
            return null;
        } else if (mTradeRecords.size() == 0) {
            return null;
        } else {
            return mTradeRecords.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        ImageView ivLineImage;
        TextView tvBankNo;
        TextView tvpayAmount;
        TextView tvPayTime;
        TextView tv_state_info;
        TextView tv_sers_num;


        public void loadViews(View view) {
            ivLineImage = (ImageView) view.findViewById(R.id.iv_line_image);
            tvBankNo = (TextView) view.findViewById(R.id.tv_bank_no);
            tvpayAmount = (TextView) view.findViewById(R.id.tv_pay_amount);
            tvPayTime = (TextView) view.findViewById(R.id.tv_pay_time);
            tv_state_info = (TextView) view.findViewById(R.id.tv_state_info);
            tv_sers_num = (TextView) view.findViewById(R.id.tv_sers_num);
        }

        /**
         * Sets every field on each call except the state text colour, which is only set for some
         * records.
         */
        public void fill(View view, int position, List<TradeRecords.TradeRecord> mTradeRecords) {

            // In the empty case the only position asked for is 0, the placeholder, and the else
            // branch hides it.
            if (mTradeRecords != null && mTradeRecords.size() > 0) {
                // The first record draws the top segment of the timeline and every later record
                // draws the middle segment.
                if (position == 0) {
                    ivLineImage.setImageResource(R.drawable.timeline_separate_top);
                } else {
                    ivLineImage.setImageResource(R.drawable.timeline_separate_mid);
                }
                TradeRecords.TradeRecord tradeRecord = mTradeRecords.get(position);
                String payMethod = tradeRecord.getPay_method();
                String payAmountStr = MoneyUtil.toString(tradeRecord.getAmount_yuan());
                // Cleared first so a reused row keeps no bank text; only the quick-pay branch sets
                // it again, as bank name plus tail number.
                tvBankNo.setText("");

                // equals is called on the constants, so a null or unknown method reaches the final
                // branch and gets the generic pay label.
                if(PAY_METHOD_BALANCE.equals(payMethod)) {
                    tvpayAmount.setText("账户余额支付"+payAmountStr+"元");
                } else if(PAY_METHOD_LIANLIANPAY.equals(payMethod)) {
                    tvpayAmount.setText("快捷支付"+payAmountStr+"元");
                    tvBankNo.setText(tradeRecord.getBank_name() + " 尾号" + tradeRecord.getTail_num());
                } else if(PAY_METHOD_POS.equals(payMethod) || PAY_METHOD_FENVETIX_CC.equals(payMethod) || PAY_METHOD_FENVETIX_DC.equals(payMethod)) {
                    tvpayAmount.setText("POS支付"+payAmountStr+"元");
                } else if(PAY_METHOD_WEIXIN.equals(payMethod)) {
                    tvpayAmount.setText("微信支付"+payAmountStr+"元");
                } else if(PAY_METHOD_ZHIFUBAO.equals(payMethod)) {
                    tvpayAmount.setText("支付宝支付"+payAmountStr+"元");
                } else {
                    tvpayAmount.setText("支付"+payAmountStr+"元");
                }
                tv_sers_num.setText("流水号"+tradeRecord.getTrade_code());
                tvPayTime.setText(tradeRecord.getCreated_at());
                tv_state_info.setText(tradeRecord.getStatus_text());
                // Status 20 shows green and 10 grey; for any other value the text keeps whatever
                // colour the reused view already had.
                if (tradeRecord.getStatus_info() == 20) {
                    tv_state_info.setTextColor(activity.getResources().getColor(R.color.green));
                } else if(tradeRecord.getStatus_info() == 10) {
                    tv_state_info.setTextColor(activity.getResources().getColor(R.color.chat_font_grey));
                }
            } else {
                view.setVisibility(View.GONE);

            }
        }

    }

}
