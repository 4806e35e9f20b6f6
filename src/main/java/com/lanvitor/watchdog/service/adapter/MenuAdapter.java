/*
 * Binds each plugin category to a card showing the category type as a title and a nested
 * four-column grid of that category's plugins. The activity hands its list over through setData.
 * Each bind builds a fresh PluginMenuContainAdapter over the category's plugins list.
 */
package com.lanvitor.watchdog.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.watchdog.R;
import com.lanvitor.watchdog.service.ItemOffsetDecoration;
import com.lanvitor.watchdog.service.data.PluginCollectionVO;
import com.lanvitor.watchdog.service.util.DisplayUtil;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ItemViewHolder> {
    private Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 until setData is called.
     */
    private ArrayList<PluginCollectionVO> mData = new ArrayList<>();

    public MenuAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy of it, then redraws every card.
     */
    public void setData(ArrayList<PluginCollectionVO> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public MenuAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mview = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.card_item_layout,
                parent, false);
        return new ItemViewHolder(mview);
    }

    @Override
    public void onBindViewHolder(MenuAdapter.ItemViewHolder holder, final int position) {
        //绑定数据
        holder.titleTv.setText(mData.get(position).type);

        // A new grid adapter and GridLayoutManager are attached on every bind, so a recycled
        // holder never keeps the previous category's plugins.
        PluginMenuContainAdapter mAdapter = new PluginMenuContainAdapter(mContext, mData.get(position).plugins);
        holder.itemContainRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        holder.itemContainRecyclerView.setAdapter(mAdapter);
        // 复用的holder已有间距装饰，避免重复叠加
        if (holder.itemContainRecyclerView.getItemDecorationCount() == 0) {
            holder.itemContainRecyclerView.addItemDecoration(new ItemOffsetDecoration(4, DisplayUtil.dip2px(mContext,10),DisplayUtil.dip2px(mContext,24),false));
        }
    }

    /**
     * Returns the same list the adapter displays.
     */
    public ArrayList<PluginCollectionVO> getDatas() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView itemContainRecyclerView;
        private TextView titleTv;

        ItemViewHolder(View view) {
            super(view);
            titleTv = view.findViewById(R.id.card_title_tv);
            itemContainRecyclerView = (RecyclerView) view.findViewById(R.id.card_recycle_view);

        }
    }

}
