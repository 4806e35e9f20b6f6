package com.lanvitor.fengche.lib.base.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.event.CityEvent;
import com.lanvitor.fengche.lib.base.event.StoreEvent;
import com.lanvitor.fengche.lib.base.model.CityAndShops;
import com.lanvitor.fengche.lib.base.view.StoreSelectActivity;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：门店选择(城市) - 适配器. Tapping a city highlights it and posts a CityEvent with its
 * stores; the leading "不限门店" row (empty city code, common mode) is itself the choice and posts
 * a StoreEvent with empty codes.
 */
public class CityAndShopAdapter extends RecyclerView.Adapter<CityAndShopAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<CityAndShopAdapter.HeaderViewHolder> {

    private final List<CityAndShops> mCities = new ArrayList<>();
    private final int mEnterType;
    private final int white;
    private final int orange;
    /**
     * The highlighted row's view. Only one row is orange at a time.
     */
    private View mSelectedView;

    public CityAndShopAdapter(Context context, int enterType) {
        mEnterType = enterType;
        white = ContextCompat.getColor(context, R.color.base_fc_c11);
        orange = ContextCompat.getColor(context, R.color.base_fc_c1);
    }

    public void setItems(List<CityAndShops> list) {
        mCities.clear();
        mCities.addAll(list);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        if (mSelectedView != null) {
            mSelectedView.setBackgroundColor(white);
            mSelectedView = null;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.baselib_item_common, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CityAndShops city = mCities.get(position);
        holder.content.setText(city.getCity());
        // A recycled view may still be orange from an earlier tap, so every bind resets it to
        // white.
        holder.itemView.setBackgroundColor(white);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty city code marks the "不限门店" row. It is the final choice, so it is not
                // highlighted and the event goes out with empty store and city codes.
                if (TextUtils.isEmpty(city.getCityCode())) {
                    StoreEvent storeEvent = new StoreEvent();
                    storeEvent.setCode("");
                    storeEvent.setName(city.getCity());
                    storeEvent.setCityCode("");
                    EventBus.getDefault().post(storeEvent);
                    return;
                }
                // Clears the old highlight first, so one row stays orange at a time.
                clearSelection();
                v.setBackgroundColor(orange);
                mSelectedView = v;
                CityEvent cityEvent = new CityEvent();
                cityEvent.setCode(city.getCityCode());
                cityEvent.setName(city.getCity());
                cityEvent.setShops(city.getShops());
                EventBus.getDefault().post(cityEvent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCities.size();
    }

    @Override
    public long getHeaderId(int position) {
        // In common mode the first row gets no header; every other row shares id 0 under one "城市"
        // header.
        if (mEnterType == StoreSelectActivity.ENTER_COMMON && position == 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.baselib_item_common_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        holder.title.setText("城市");
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        ViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.baselib_content);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.baselib_section_text);
        }
    }
}
