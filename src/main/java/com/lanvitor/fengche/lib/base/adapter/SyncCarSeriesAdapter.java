/*
 * Shows the series of one brand, highlights a tapped series that has a code, and posts the choice
 * on the default EventBus. setItems stores the brand in the reused SelectEvent, and the shared
 * seriesClick listener remembers the tapped view in preView. With enter code 1 and a preset code
 * from setPreSeries, binding the matching row clicks it from code.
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
import com.lanvitor.fengche.lib.base.event.SeriesEvent;
import com.lanvitor.fengche.lib.base.model.Brand;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SyncCarSeriesAdapter extends RecyclerView.Adapter<SyncCarBrandAdapter.ViewHolder> {

    private List<Brand> mSeries = new ArrayList<>();
    private String mPreSeries;
    private View preView;
    private int mEnterCode;
    private SelectEvent mSelectEvent = new SelectEvent();
    private SeriesEvent mSeriesEvent = new SeriesEvent();
    private final int white;
    private final int orange;

    public SyncCarSeriesAdapter(Context context,int enterCode) {
        white = ContextCompat.getColor(context, R.color.base_fc_c11);
        orange = ContextCompat.getColor(context, R.color.base_fc_c1);
        mEnterCode = enterCode;
    }

    /**
     * A second tap on the same view returns at once. An empty code means a final pick, sent as a
     * SelectEvent with no highlight. Any other code paints the row orange and posts a SeriesEvent.
     */
    public View.OnClickListener seriesClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (preView != null) {
                if(preView.equals(view)) {
                    return;
                }
                preView.setBackgroundColor(white);
            }
            preView = view;
            Brand series = (Brand) view.getTag(R.id.tag_series);
            if(TextUtils.isEmpty(series.getCode())) {
                mSelectEvent.setSeries(series);
                EventBus.getDefault().post(mSelectEvent);
            } else {
                view.setBackgroundColor(orange);
                mSeriesEvent.setSeries(series);
                EventBus.getDefault().post(mSeriesEvent);
            }
        }
    };

    public void setPreSeries(String code) {
        mPreSeries = code;
    }

    @Override
    public SyncCarBrandAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.baselib_item_common_with_margin, parent, false);
        return new SyncCarBrandAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SyncCarBrandAdapter.ViewHolder holder, int position) {

        Brand series = mSeries.get(position);
        holder.content.setText(series.getName());
        holder.itemView.setTag(R.id.tag_series, series);
        holder.itemView.setOnClickListener(seriesClick);
        // mPreSeries is never cleared, so every bind of the matching row clicks it. The listener
        // returns at once while that view is still preView, so the event is posted again only when
        // the row lands in another view.
        if (!TextUtils.isEmpty(mPreSeries)&&mEnterCode==1 ) {
            if (TextUtils.equals(mPreSeries, series.getCode())) {
                holder.itemView.performClick();
            }
            else {
                holder.itemView.setBackgroundColor(white);
            }
        } else if (holder.itemView == preView) {
            holder.itemView.setBackgroundColor(white);
            preView = null;
        }
    }

    @Override
    public int getItemCount() {
        return mSeries.size();
    }

    public void setItems(List<Brand> list, Brand brand) {
        mSelectEvent.setBrand(brand);
        mSeries.clear();
        mSeries.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Forgets the highlighted view. The preset code stays, so a rebind with enter code 1 can
     * select it again.
     */
    public void clearSelection() {
        if (preView != null) {
            preView.setBackgroundColor(white);
            preView = null;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.baselib_content);
        }
    }

}
