/*
 * Shows one request's details as a list of DetailVO rows: type 0 rows are plain section titles,
 * and other rows are collapsible blocks whose content can be highlighted by a search string.
 * Tapping a block's title flips its isExpand flag and rebinds that row. setFilter stores the
 * search text and rebinds everything, so formatContent reapplies the highlights.
 */
package com.lanvitor.networkplugin.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.networkplugin.R;
import com.lanvitor.networkplugin.data.DetailVO;

import java.util.List;

public class NetInfoAdapter extends RecyclerView.Adapter<NetInfoAdapter.NetInfoViewHolder> {

    /**
     * Held by reference, so the caller's list and this adapter share the same rows and expand
     * flags.
     */
    private List<DetailVO> datas;
    //过滤内容暂时保存，notifyDataSetChanged后会用到
    private String filter = "";

    public NetInfoAdapter(List<DetailVO> datas) {
        this.datas = datas;
    }

    @NonNull
    @Override
    public NetInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = null;
        // Type 0 uses the title layout, any other type the detail layout.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_net_detail_title, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_net_detail, parent, false);
        }
        return new NetInfoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull NetInfoViewHolder holder, int position) {
        DetailVO detailVO = datas.get(position);
        holder.tvTitle.setText(detailVO.title);
        // The tag carries the current position to the title's click listener, which is set once
        // per holder and so cannot capture it.
        holder.tvTitle.setTag(position);
        // Title rows only set their text, since their layout may lack the detail views.
        if (detailVO.type != 0) {
            holder.tvDetail.setText(formatContent(detailVO.content));
            if (detailVO.isExpand) {
                holder.cdvDetail.setVisibility(View.VISIBLE);
                holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_24dp, 0);
            } else {
                holder.cdvDetail.setVisibility(View.GONE);
                holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_black_24dp, 0);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position).type;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class NetInfoViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvDetail;
        CardView cdvDetail;

        NetInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDetail = itemView.findViewById(R.id.tv_detail);
            cdvDetail = itemView.findViewById(R.id.cdv_detail);
            // Only layouts that contain cdv_detail get the toggle listener, so only detail rows
            // respond to taps.
            if (cdvDetail != null) {
                tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int) view.getTag();
                        DetailVO detailVO = datas.get(position);
                        detailVO.isExpand = !detailVO.isExpand;
                        NetInfoAdapter.this.notifyItemChanged(position);
                    }
                });
            }
        }
    }

    public void setFilter(String filter) {
        this.filter = filter;
        this.notifyDataSetChanged();
    }

    /**
     * Marks every non-overlapping match with a yellow background, resuming the search just past
     * each match; e.g. filter aa in aaaa gives spans at 0-2 and 2-4, never at 1.
     */
    private SpannableString formatContent(String content) {
        SpannableString ssb = new SpannableString(content);
        if (filter.equals("")) {
            return ssb;
        }
        int pos = content.indexOf(filter, 0);
        while (pos != -1) {
            BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.YELLOW);
            ssb.setSpan(colorSpan, pos, pos + filter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pos = content.indexOf(filter, pos + filter.length());
        }
        return ssb;
    }
}
