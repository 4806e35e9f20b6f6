/*
 * Binds a list of BankCard objects to rows showing the bank name with a debit-card suffix, the
 * card tail, a summary and the bank icon, falling back to a default drawable. Rows are recycled
 * through a tagged ViewHolder.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.utils.ImageUtil;

import java.util.List;

/**
 * 已绑定的银行卡列表
 */
public class BankCardAdapter extends BaseAdapter {

    private List<BankCard> mItems;
    private LayoutInflater layoutInflater;

    /**
     * The list is stored as given, not copied, so the caller must call notifyDataSetChanged after
     * changing it.
     */
    public BankCardAdapter(Context context, List<BankCard> items) {
        this.mItems = items;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.walletsdk_item_my_bank_card, parent, false);
            holder.tv_bank_name = (TextView) convertView.findViewById(R.id.tv_bank_name);
            holder.tv_card_no = (TextView) convertView.findViewById(R.id.tv_card_no);
            holder.tv_summary = (TextView) convertView.findViewById(R.id.tv_summary);
            holder.ic_bank = (ImageView) convertView.findViewById(R.id.ic_bank);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BankCard bankCard = mItems.get(position);
        holder.bankCard = bankCard;
        holder.tv_bank_name.setText(bankCard.getBankName() + " 借记卡");
        final String cardNo = bankCard.getCardNo();
        if (cardNo != null) {
            // The tail is everything after the last "*", e.g. "6222****1234" gives "1234"; with no
            // "*" the whole number is shown. A null number leaves the text view as it was.
            holder.tv_card_no.setText("尾号" + cardNo.substring(cardNo.lastIndexOf("*") + 1));
        }
        holder.tv_summary.setText(bankCard.getSummary());
        // ImageUtil.load is given ic_default_bank as the fallback image for this row.
        ImageUtil.load(holder.ic_bank, bankCard.getIconUrl(), R.drawable.ic_default_bank);
        return convertView;
    }

    class ViewHolder {
        TextView tv_bank_name;
        TextView tv_card_no;
        TextView tv_summary;
        ImageView ic_bank;

        public BankCard bankCard;
    }


}
