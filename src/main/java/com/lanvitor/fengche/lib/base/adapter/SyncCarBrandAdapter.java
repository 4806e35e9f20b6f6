/*
 * Shows car brands grouped under sticky index headers, highlights the tapped brand and posts the
 * choice on the default EventBus. The selected brand is tracked by object identity in
 * mSelectedBrand, and its row view in preView. Binding repaints each row from mSelectedBrand and
 * moves preView along with recycled views, so the highlight survives scrolling. With enter code 1,
 * a preset brand code is clicked from code on bind until a brand is selected, and clearSelection
 * forgets the choice.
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
import com.lanvitor.fengche.lib.base.event.BrandEvent;
import com.lanvitor.fengche.lib.base.event.RefreshCurBrandEvent;
import com.lanvitor.fengche.lib.base.event.SelectEvent;
import com.lanvitor.fengche.lib.base.model.Brand;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SyncCarBrandAdapter extends RecyclerView.Adapter<SyncCarBrandAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<SyncCarBrandAdapter.ViewHolder> {


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.baselib_content);
        }
    }

    private List<Brand> mBrands = new ArrayList<>();
    private BrandEvent mBrandEvent = new BrandEvent();
    private SelectEvent mSelectEvent = new SelectEvent();
    /**
     * Empty by default, so no brand is clicked from code until setPreBrand supplies a code.
     */
    private String mPreBrand = "";
    private View preView;
    private Brand mSelectedBrand;
    private int mEnterCode;
    private final int white;
    private final int orange;

    public SyncCarBrandAdapter(Context context) {
        white = ContextCompat.getColor(context, R.color.base_fc_c11);
        orange = ContextCompat.getColor(context, R.color.base_fc_c1);
    }

    public void setPreBrand(String code) {
        mPreBrand = code;
    }

    public void setEnterCode(int code) {
        mEnterCode = code;
    }

    /**
     * A second tap on the selected row view does nothing. A brand with an empty code is a final
     * choice sent as a SelectEvent and stays white. A brand with a code turns orange and goes out
     * as a BrandEvent.
     */
    public View.OnClickListener brandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (preView != null) {
                if (preView.equals(view)) {
                    return;
                }
                preView.setBackgroundColor(white);
            }
            preView = view;
            Brand brand = (Brand) view.getTag(R.id.tag_brand);
            mSelectedBrand = brand;
            // Posted for every accepted tap, with or without a code, before the choice it goes with.
            EventBus.getDefault().post(new RefreshCurBrandEvent(brand));
            if (TextUtils.isEmpty(brand.getCode())) {
                mSelectEvent.setBrand(brand);
                EventBus.getDefault().post(mSelectEvent);
            } else {
                view.setBackgroundColor(orange);
                mBrandEvent.setBrand(brand);
                EventBus.getDefault().post(mBrandEvent);
            }
        }
    };

    @Override
    public SyncCarBrandAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.baselib_item_common, parent, false);
        return new SyncCarBrandAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SyncCarBrandAdapter.ViewHolder holder, int position) {
        Brand brand = mBrands.get(position);
        holder.content.setText(brand.getName());
        holder.itemView.setTag(R.id.tag_brand, brand);
        holder.itemView.setOnClickListener(brandClickListener);
        // Object identity, not code equality, decides the highlight, so a new list of equal but
        // distinct Brand objects shows nothing selected.
        boolean selected = brand == mSelectedBrand;
        holder.itemView.setBackgroundColor(
                selected && !TextUtils.isEmpty(brand.getCode()) ? orange : white);
        if (selected) {
            preView = holder.itemView;
        } else if (holder.itemView == preView) {
            preView = null;
        }
        // With enter code 1, binding the preselected brand clicks it from code while no brand
        // is selected.
        if (!TextUtils.isEmpty(mPreBrand) && mEnterCode == 1) {
            if (TextUtils.equals(mPreBrand, brand.getCode()) && mSelectedBrand == null) {
                holder.itemView.performClick();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mBrands.size();
    }

    public void setItems(List<Brand> list) {
        mBrands.clear();
        mBrands.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The selection is forgotten. A rebind with enter code 1 can select the preset brand again.
     */
    public void clearSelection() {
        mSelectedBrand = null;
        if (preView != null) {
            preView.setBackgroundColor(white);
            preView = null;
        }
    }

    @Override
    public long getHeaderId(int position) {
        // The sticky header changes wherever the index character changes, so the list is expected
        // to be sorted by index for each letter to get one header.
        return mBrands.get(position).getIndex();
    }

    @Override
    public SyncCarBrandAdapter.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.baselib_item_car_brand_header, parent, false);
        return new SyncCarBrandAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(SyncCarBrandAdapter.ViewHolder holder, int position) {
        // The header text is the row's index character itself.
        holder.content.setText(Character.toString(mBrands.get(position).getIndex()));
    }

}
