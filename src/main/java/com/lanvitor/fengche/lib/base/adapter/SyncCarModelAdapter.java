/*
 * Lists the car models of one series and posts the tapped model on the default EventBus as a
 * SelectEvent. setItems stores the series in the reused event before replacing the list, so each
 * post carries the series and the model together.
 */
package com.lanvitor.fengche.lib.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.event.SelectEvent;
import com.lanvitor.fengche.lib.base.model.Brand;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SyncCarModelAdapter extends RecyclerView.Adapter<SyncCarModelAdapter.ViewHolder> {


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        /**
         * Price view in the row layout. This adapter always hides it.
         */
        TextView newPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.baselib_content);
            newPrice = (TextView) itemView.findViewById(R.id.newPrice);
        }
    }

    private List<Brand> mModels = new ArrayList<>();
    private SelectEvent mSelectEvent = new SelectEvent();

    @Override
    public SyncCarModelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.baselib_item_model_common_with_margin, parent, false);
        return new ViewHolder(item);
    }

    /**
     * The model comes from the tag set on bind. The same event instance is changed and posted for
     * every tap.
     */
    private View.OnClickListener modelClicKListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSelectEvent.setModel((Brand) v.getTag(R.id.tag_model));
            EventBus.getDefault().post(mSelectEvent);
        }
    };

    @Override
    public void onBindViewHolder(SyncCarModelAdapter.ViewHolder holder, int position) {
        Brand model = mModels.get(position);
        holder.content.setText(model.getName());
        holder.newPrice.setVisibility(View.GONE);
        holder.itemView.setTag(R.id.tag_model, model);
        holder.itemView.setOnClickListener(modelClicKListener);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public void setItems(List<Brand> list, Brand series) {
        // Set before the list changes, so any tap after this call carries the new series.
        mSelectEvent.setSeries(series);
        mModels.clear();
        mModels.addAll(list);
        notifyDataSetChanged();
    }

}
