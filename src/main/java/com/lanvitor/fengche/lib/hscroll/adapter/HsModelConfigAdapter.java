/*
 * Binds configuration rows as a fixed name cell plus a row of value cells, one per model, inside
 * the row's own `HsScrollView`. Each bind subscribes that row scroll view to the header scroll
 * view supplied by `setHscrollView`, so the rows follow the header. Rows are grouped under sticky
 * section headers by module name. `setHscrollView` must be called before any row is bound, because
 * binding uses `mHsScrollView`.
 */
package com.lanvitor.fengche.lib.hscroll.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.fengche.lib.hscroll.R;
import com.lanvitor.fengche.lib.hscroll.model.HsModelConfigBean;
import com.lanvitor.fengche.lib.hscroll.widget.HsScrollContainer;
import com.lanvitor.fengche.lib.hscroll.widget.HsScrollView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置项列表，每行的配置值放在可横向滚动的 LinearLayout 中并随头部联动
 */

public class HsModelConfigAdapter extends RecyclerView.Adapter<HsModelConfigAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<HsModelConfigAdapter.HeaderViewHolder> {

    /**
     * Adapter-owned list; `resetItems` copies entries into it instead of keeping the caller's
     * list.
     */
    private List<HsModelConfigBean.ItemsBean> mList = new ArrayList<>();
    private Context mContext;
    private HsScrollView mHsScrollView;

    /**
     * Colours are resolved once here so each bind only applies stored ints.
     */
    private int red;
    private int gray;
    private int textGray;
    private int white;

    public HsModelConfigAdapter(Context context) {
        this.mContext = context;
        red = ContextCompat.getColor(mContext, R.color.hslib_red_table);
        gray = ContextCompat.getColor(mContext, R.color.hslib_grey_bg);
        textGray = ContextCompat.getColor(mContext, R.color.base_fc_c4);
        white = ContextCompat.getColor(mContext, R.color.base_fc_c11);
    }

    /**
     * A null argument keeps the current rows but still triggers a refresh.
     */
    public void resetItems(List<HsModelConfigBean.ItemsBean> items) {
        if (items != null) {
            mList.clear();
            mList.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setHscrollView(HsScrollView hscrollView) {
        this.mHsScrollView = hscrollView;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.hslib_adapter_model_config, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose module names have equal hash codes share one header id, so adjacent rows of
        // the same module sit under one sticky header.
        return mList.get(position).getModuleName().hashCode();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.baselib_item_car_brand_header, parent, false);
        return new HeaderViewHolder(root);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // Takes its title from the row at this position, which is the first row of its group.
        holder.mTvHeader.setText(mList.get(position).getModuleName());
        holder.itemView.setBackgroundColor(gray);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindConfigNameTv(holder, position);
        bindConfigValueLl(holder, position);
        bindConfigValueSv(holder);

    }

    /**
     * 绑定第一列
     *
     * @param holder
     * @param position
     */
    private void bindConfigNameTv(ViewHolder holder, int position) {
        holder.mTvName.setText(mList.get(position).getItemName());
        holder.mTvName.setTextColor(textGray);
        holder.mTvName.setBackgroundColor(gray);
    }

    /**
     * 绑定第二列
     *
     * @param holder
     * @param position
     */
    private void bindConfigValueLl(ViewHolder holder, int position) {
        // Rows flagged as different get a red value background, and the rest get white.
        if (mList.get(position).isDifferent()) {
            holder.mLlValue.setBackgroundColor(red);
        } else {
            holder.mLlValue.setBackgroundColor(white);
        }

        List<String> configValueList = mList.get(position).getValues();
        // A holder with no value cells gets one inflated cell per value. A reused holder has its
        // existing cells rewritten by index, which relies on every row having the same number of
        // values. For example, three values inflate three cells on first bind and only change
        // their text afterwards.
        int childSize = holder.mLlValue.getChildCount();

        if (childSize == 0) {
            for (int i = 0; i < configValueList.size(); i++) {
                View child = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.hslib_item_horizontal_table, null);
                TextView configTv = (TextView) child.findViewById(R.id.hslib_item_horizontal_table_tv);
                configTv.setText(configValueList.get(i));
                holder.mLlValue.addView(child);
            }
        } else {
            for (int i = 0; i < configValueList.size(); i++) {
                View child = holder.mLlValue.getChildAt(i);
                TextView configTv = (TextView) child.findViewById(R.id.hslib_item_horizontal_table_tv);
                configTv.setText(configValueList.get(i));
            }
        }
    }

    /**
     * 横向scrollview的联动
     */
    private void bindConfigValueSv(final ViewHolder holder) {
        // The key is the row scroll view's hashCode, one per holder, so rebinding a holder
        // registers under the same key. The listener smooth-scrolls the row to the header's new
        // offset.
        mHsScrollView.addOnScrollChangedListener(holder.mSv.hashCode(), new HsScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                holder.mSv.smoothScrollTo(l, t);
            }
        });

    }

    @Override
    public int getItemCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mTvHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mTvHeader = itemView.findViewById(R.id.baselib_content);
        }
    }


    /**
     * Views from `hslib_adapter_model_config`; `mTvName` is the fixed first column, and `mLlValue`
     * inside `mSv` holds the value cells.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLlRoot;
        TextView mTvName;
        LinearLayout mLlValue;
        HsScrollView mSv;
        HsScrollContainer mSContainer;

        ViewHolder(View itemView) {
            super(itemView);
            mLlRoot = itemView.findViewById(R.id.hslib_adapter_model_root_ll);
            mTvName = itemView.findViewById(R.id.hslib_item_horizontal_table_tv);
            mLlValue = itemView.findViewById(R.id.hslib_content_ll);
            mSv = itemView.findViewById(R.id.hslib_horizontal_sv);
            mSContainer = itemView.findViewById(R.id.hslib_scroll_container);
        }
    }

}
