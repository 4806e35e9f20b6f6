/*
 * ListView adapter for bound bank cards taken from BankCardListWithChannelDTO. updateList copies
 * the cards into the adapter's own list. Each row is dimmed and shows a tip when its card is not
 * valid, and row taps are forwarded to an AdapterView.OnItemClickListener using the position
 * stored in the row's holder.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.network.response_data.BankCardListWithChannelDTO;
import com.lanvitor.android.sdk.wallet.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class BoundedBankCardAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * The adapter's own copy, filled only by updateList, so the caller's list can change without
     * affecting the rows.
     */
    private final List<BankCardListWithChannelDTO.BankCardDTO> mBoundBankCardList = new ArrayList<BankCardListWithChannelDTO.BankCardDTO>();
    private AdapterView.OnItemClickListener mListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.walletsdk_item_bounded_bank_card, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            // The listener is attached once per inflated row; recycled rows keep it and only their
            // holder's position changes.
            convertView.setOnClickListener(this);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.update(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        final ViewHolder holder = (BoundedBankCardAdapter.ViewHolder) v.getTag();
        if (mListener != null) {
            // The row's parent is cast to AdapterView, so rows must sit directly inside a ListView
            // or similar; the id passed is always 0 because getItemId returns 0.
            mListener.onItemClick((AdapterView) v.getParent(), v, holder.position, getItemId(holder.position));
        }
    }


    public void updateList(List<BankCardListWithChannelDTO.BankCardDTO> data) {
        mBoundBankCardList.clear();
        // A null argument empties the list rather than keeping the old cards.
        if (data != null) {
            mBoundBankCardList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBoundBankCardList.size();
    }

    @Override
    public BankCardListWithChannelDTO.BankCardDTO getItem(int position) {
        return mBoundBankCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * An inner non-static class so it can read mBoundBankCardList and getCount from the enclosing
     * adapter.
     */
    private final class ViewHolder {
        private final TextView tv_bank_name;
        private final TextView tv_card_no;
        private final TextView tv_tip;
        private final View divider;
        private final ImageView iv_ic_bank;
        private final ImageView iv_bind_bank_select;
        /**
         * Rewritten on every bind, so a click on a recycled row reports the card it currently
         * shows.
         */
        int position;

        public ViewHolder(View itemView) {
            tv_bank_name = (TextView) itemView.findViewById(R.id.tv_bank_name);
            iv_ic_bank = (ImageView) itemView.findViewById(R.id.iv_ic_bank);
            tv_card_no = (TextView) itemView.findViewById(R.id.tv_card_no);
            tv_tip = (TextView) itemView.findViewById(R.id.tv_tip);
            iv_bind_bank_select = (ImageView) itemView.findViewById(R.id.iv_bind_bank_select);
            divider = itemView.findViewById(R.id.divider);
        }

        public void update(int position) {
            this.position = position;
            final BankCardListWithChannelDTO.BankCardDTO bankCard = mBoundBankCardList.get(position);

            tv_bank_name.setText(bankCard.bank_name);
            tv_card_no.setText("尾号" + bankCard.tail_num);
            ImageUtil.load(iv_ic_bank, bankCard.iconUrl, R.drawable.ic_default_bank);

            // Both branches set alpha, colour and visibility, so a recycled row never keeps the
            // look of a card with the other validity state; an invalid card gets a 20% opaque
            // icon, grey text, a visible tip and no select indicator.
            if (bankCard.is_valid) {
                iv_ic_bank.setAlpha(1f);
                tv_bank_name.setTextColor(Color.parseColor("#333333"));
                tv_tip.setVisibility(View.GONE);
                iv_bind_bank_select.setVisibility(View.VISIBLE);
            } else {
                iv_ic_bank.setAlpha(0.2f);
                tv_bank_name.setTextColor(Color.parseColor("#CCCCCC"));
                tv_tip.setVisibility(View.VISIBLE);
                iv_bind_bank_select.setVisibility(View.GONE);
            }
            // The divider is hidden only on the last row, e.g. with three cards only position 2
            // has none.
            divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }
}
