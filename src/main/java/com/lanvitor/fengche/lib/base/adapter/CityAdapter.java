package com.lanvitor.fengche.lib.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.event.CityEvent;
import com.lanvitor.fengche.lib.base.model.City;
import com.lanvitor.fengche.lib.base.view.CarOrCustomerLoacationActivity;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：城市选择(市) - 适配器. The cities of the chosen province under one header naming it; in
 * price mode the leading "不限城市" row has no header. A tap posts a CityEvent.
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<CityAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The adapter keeps its own copy, so later changes to the list passed to setItems do not reach
     * it.
     */
    private final List<City> mCities = new ArrayList<>();
    private int mEnterType;
    private String mProvinceName;

    public CityAdapter(Context context) {
        mContext = context;
    }

    /**
     * Must be set before rows bind, since getHeaderId reads it.
     */
    public void setEnterType(int enterType) {
        mEnterType = enterType;
    }

    public void setmProvinceName(String provinceName) {
        mProvinceName = provinceName;
    }

    public void setItems(List<City> list) {
        mCities.clear();
        mCities.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.baselib_item_common_with_margin, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final City city = mCities.get(position);
        holder.content.setText(city.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carries code and name only; provinceCode stays null.
                CityEvent event = new CityEvent();
                event.setCode(city.getCode());
                event.setName(city.getName());
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCities.size();
    }

    @Override
    public long getHeaderId(int position) {
        // A header id of -1 means no header. Only the leading price-mode row with an empty code
        // gets it; all other rows share id 0, so one header covers the whole list.
        if (mEnterType == CarOrCustomerLoacationActivity.PRICE && position == 0
                && TextUtils.isEmpty(mCities.get(0).getCode())) {
            return -1;
        }
        return 0;
    }

    @Override
    public ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.baselib_item_car_brand_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(ViewHolder holder, int position) {
        // Every header shows the province name, which stays null until setmProvinceName is called.
        holder.content.setText(mProvinceName);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        ViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.baselib_content);
        }
    }
}
