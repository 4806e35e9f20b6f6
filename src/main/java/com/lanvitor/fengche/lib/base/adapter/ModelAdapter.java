/*
 * Lists Brand items as rows under sticky year headers and reports a tap by posting one shared
 * SelectEvent. setItems fills the list and stores the series in that event. Each tap then stores
 * the tapped item as the model and posts the same instance again. mEnterCode, passed to the
 * constructor, decides whether the first row gets a header and whether the row matching mPreModel
 * is highlighted.
 */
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
import com.lanvitor.fengche.lib.base.event.SelectEvent;
import com.lanvitor.fengche.lib.base.model.Brand;
import com.lanvitor.fengche.lib.base.view.CarBrandSelectActivity;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 车款选择
 */
public class ModelAdapter extends RecyclerView.Adapter<ModelAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<ModelAdapter.HeaderViewHolder> {
    private List<Brand> mModels = new ArrayList<>();
    /**
     * One instance is reused for every post, so a receiver that keeps it will see later taps
     * overwrite its model.
     */
    private SelectEvent mSelectEvent = new SelectEvent();
    private final int white;
    private final int orange;
    /**
     * Code of the model to highlight in ASSESS mode; set through setPreModel.
     */
    private String mPreModel;
    private int mEnterCode;

    public ModelAdapter(Context context, int enterCode) {
        white = ContextCompat.getColor(context, R.color.base_fc_c11);
        orange = ContextCompat.getColor(context, R.color.base_fc_c1);
        mEnterCode = enterCode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.baselib_item_model_common_with_margin, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Brand model = mModels.get(position);
        holder.content.setText(model.getName());
        holder.newPrice.setVisibility(View.GONE);
        // The shared listener reads the item back from this tag, so one listener serves every row.
        holder.itemView.setTag(R.id.tag_model, model);
        holder.itemView.setOnClickListener(modelOnclick);

        // Only ASSESS mode highlights the preselected model; other modes keep the recycled background.
        if (mEnterCode == CarBrandSelectActivity.ASSESS){
            // Rows are compared by code, and an empty mPreModel highlights nothing. Every row is
            // set to one of the two colors, so a recycled row loses an old highlight.
            if (!TextUtils.isEmpty(mPreModel) && TextUtils.equals(mPreModel,model.getCode()) ){
                holder.itemView.setBackgroundColor(orange);
            } else {
                holder.itemView.setBackgroundColor(white);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    final public View.OnClickListener modelOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSelectEvent.setModel((Brand) v.getTag(R.id.tag_model));
            EventBus.getDefault().post(mSelectEvent);
        }
    };


    /**
     * Replaces the rows and stores series in the shared event, so every later tap reports it
     * alongside the tapped model.
     */
    public void setItems(List<Brand> list, Brand series) {
        mSelectEvent.setSeries(series);
        mModels.clear();
        mModels.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int position) {
        // In modes COMMON and BY_SHOPCODE the first row gets no header; every other row is grouped by year, so
        // rows of one year must be contiguous.
        if ((mEnterCode == CarBrandSelectActivity.COMMON || mEnterCode == CarBrandSelectActivity.BY_SHOPCODE) && position == 0){
            return -1;
        }else {
            // Rows whose year strings have equal hashCode values share one header. For example,
            // all rows with the same year string fall under a single header.
            return mModels.get(position).getYear().hashCode();
        }
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.baselib_item_car_brand_header, parent, false);
        return new HeaderViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // The title comes from the year of the first row under the header.
        holder.content.setText(mModels.get(position).getYear());
    }

    /**
     * Takes effect only on the next bind, because no rebind is requested here.
     */
    public void setPreModel(String preModel){
        mPreModel = preModel;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.baselib_content);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        TextView newPrice;
        public ViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.baselib_content);
            newPrice = (TextView) itemView.findViewById(R.id.newPrice);
        }
    }

}
