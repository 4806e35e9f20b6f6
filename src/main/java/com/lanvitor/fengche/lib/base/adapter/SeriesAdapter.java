/*
 * Shows a list of car series in a RecyclerView with sticky headers, highlights the tapped series
 * and reports it on the default EventBus. setItems fills the list and stores the parent brand in a
 * reused SelectEvent. onBindViewHolder tags each row with its series and adapter position and
 * attaches the shared seriesClick listener. That listener keeps the last tapped view and position
 * in preView and prePosition, which binding reads to repaint rows after recycling. The enter code
 * given to the constructor chooses either a special first row with no header or an automatic click
 * on a preset series.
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
import com.lanvitor.fengche.lib.base.view.CarBrandSelectActivity;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<SeriesAdapter.ViewHolder> {

    /**
     * Holds the text view of a row or of a header, so both layouts must contain baselib_content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.baselib_content);
        }
    }

    private List<Brand> mSeries = new ArrayList<>();
    /**
     * Series code to select on bind. It is used only with enter code ASSESS and is cleared after
     * its first match.
     */
    private String mPreSeries;
    /**
     * Last tapped row view. Together with prePosition it decides whether a tap is a repeat.
     */
    private View preView;
    private int mEnterCode;
    /**
     * Both event objects are created once and reused, so every post sends the same instance with
     * its fields overwritten.
     */
    private SelectEvent mSelectEvent = new SelectEvent();
    private SeriesEvent mSeriesevent = new SeriesEvent();
    /**
     * -1 means no row is selected, so no bind restores the orange highlight.
     */
    private int prePosition = -1;
    private final int white;
    private final int orange;
    public SeriesAdapter(Context context,int enterCode) {
        white = ContextCompat.getColor(context, R.color.base_fc_c11);
        orange = ContextCompat.getColor(context, R.color.base_fc_c1);
        mEnterCode = enterCode;
    }

    /**
     * A tap on the row already selected does nothing. The view must match and so must the
     * position, because a recycled view may now show another row. A series with an empty code is
     * posted as a final SelectEvent and is not painted. A series with a code turns orange and is
     * posted as a SeriesEvent.
     */
    public View.OnClickListener seriesClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (preView != null) {
                if (preView.equals(view)
                        && prePosition == (int) view.getTag(R.id.tag_pre_position)) {
                    return;
                }
                preView.setBackgroundColor(white);
            }
            preView = view;
            Brand series = (Brand) view.getTag(R.id.tag_series);
            prePosition = (int) view.getTag(R.id.tag_pre_position);
            if (TextUtils.isEmpty(series.getCode())) {
                mSelectEvent.setSeries(series);
                EventBus.getDefault().post(mSelectEvent);
            } else {
                view.setBackgroundColor(orange);
                mSeriesevent.setSeries(series);
                EventBus.getDefault().post(mSeriesevent);
            }
        }
    };

    public void setPreSeries(String code) {
        mPreSeries = code;
    }

    @Override
    public SeriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int res = R.layout.baselib_item_common_with_margin;
        // With enter code COMMON or BY_SHOPCODE the first row, view type 1, uses its own layout.
        if (mEnterCode == CarBrandSelectActivity.COMMON || mEnterCode == CarBrandSelectActivity.BY_SHOPCODE) {
            if (viewType == 1) {
                res = R.layout.baselib_item_series_special;
            }
        }
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(res, parent, false);
        return new SeriesAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SeriesAdapter.ViewHolder holder, int position) {
        Brand series = mSeries.get(position);
        holder.content.setText(series.getName());
        holder.itemView.setTag(R.id.tag_series, series);
        // The position tag lets the listener tell a recycled view from the same row. With
        // prePosition 5, binding position 5 paints it orange and any other row white.
        holder.itemView.setTag(R.id.tag_pre_position, holder.getAdapterPosition());
        if (prePosition == holder.getAdapterPosition()) {
            holder.itemView.setBackgroundColor(orange);
        } else {
            holder.itemView.setBackgroundColor(white);
        }
        holder.itemView.setOnClickListener(seriesClick);
        // With enter code ASSESS, the first bind of the row whose code equals mPreSeries clicks it from code,
        // which highlights it and posts its event as a tap would.
        if (!TextUtils.isEmpty(mPreSeries) && mEnterCode == CarBrandSelectActivity.ASSESS) {
            if (TextUtils.equals(mPreSeries, series.getCode())) {
                mPreSeries = null;
                holder.itemView.performClick();
            } else {
                holder.itemView.setBackgroundColor(white);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mSeries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks row 0 in COMMON or BY_SHOPCODE mode so onCreateViewHolder can inflate the
        // special layout. Other enter codes use the default type.
        if (mEnterCode == CarBrandSelectActivity.COMMON||mEnterCode== CarBrandSelectActivity.BY_SHOPCODE) {
            if (position == 0) {
                return 1;
            }
            return 0;
        } else {
            return super.getItemViewType(position);
        }
    }

    public void setItems(List<Brand> list, Brand brand) {
        // The brand is kept in the SelectEvent, so a later final pick carries both the brand and
        // the series.
        mSelectEvent.setBrand(brand);
        mSeries.clear();
        mSeries.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Paints the remembered row white and resets the position to -1, so no later bind highlights a
     * row.
     */
    public void clearSelection() {
        if (preView != null) {
            preView.setBackgroundColor(white);
            preView = null;
            prePosition = -1;
        }
    }

    @Override
    public long getHeaderId(int position) {
        // In COMMON and BY_SHOPCODE a negative id gives row 0 no sticky header. Every other row is
        // grouped by its index, and rows sharing an index share one header.
        if (mEnterCode == CarBrandSelectActivity.COMMON||mEnterCode== CarBrandSelectActivity.BY_SHOPCODE) {
            if (position == 0) {
                return -1;
            } else {
                return mSeries.get(position).getIndex();
            }
        } else {
            return mSeries.get(position).getIndex();
        }
    }

    @Override
    public SeriesAdapter.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.baselib_item_car_brand_header, parent, false);
        return new SeriesAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(SeriesAdapter.ViewHolder holder, int position) {
        Brand series = mSeries.get(position);
        // The header shows the title of the row it is bound for.
        holder.content.setText(series.getTitle());
    }
}
