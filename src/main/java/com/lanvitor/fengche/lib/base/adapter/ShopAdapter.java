/*
 * Lists shops in a RecyclerView with a loading row at the end and a single sticky header, and
 * posts the tapped shop on the default EventBus. setItems replaces the list, addItems appends a
 * page, and setmEnableProg adds or removes the loading row just past the last shop. The city name
 * must be set before binding, and the province and city codes before any tap. Binding reads the
 * name, and the click listener copies both codes into the reused StoreEvent. A shop with an empty
 * store id stands for all stores of the city.
 */
package com.lanvitor.fengche.lib.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.event.StoreEvent;
import com.lanvitor.fengche.lib.base.model.Shop;
import com.lanvitor.fengche.lib.base.view.StoreSelectActivity;
import com.lanvitor.fengche.lib.base.widget.BaseLibLoadMoreBinder;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<CityAndShopAdapter.HeaderViewHolder> {

    /**
     * Row types: a shop, or the trailing loading row, which sits at the position equal to the shop
     * count.
     */
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_LOAD_MORE = 2;

    private final List<Shop> mShops = new ArrayList<>();
    private StoreEvent mStoreEvent = new StoreEvent();
    private String mCityName;
    private String mProviceCode;
    private String mCityCode;
    private int mEnterTypeCode;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.baselib_content);
        }
    }

    public boolean ismEnableProg() {
        return mEnableProg;
    }

    /**
     * True while the loading row is part of the list. It starts shown.
     */
    private boolean mEnableProg = true;

    public ShopAdapter() {
    }

    public ShopAdapter(int enterTypeCode) {
        mEnterTypeCode = enterTypeCode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.baselib_item_common_with_margin, parent, false);
            return new ViewHolder(item);
        } else {
            View item = LayoutInflater.from(parent.getContext()).inflate( R.layout.baselib_view_bottom_progress_loading, parent, false);
            return new BaseLibLoadMoreBinder.ViewHolder(item);
        }
    }

    /**
     * Reads the id and name tags set during binding, so both must be non-null. The same StoreEvent
     * instance is filled and posted on every tap.
     */
    private final View.OnClickListener shopOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mStoreEvent.setCode(v.getTag(R.id.tag_shop_id).toString());
            mStoreEvent.setName(v.getTag(R.id.tag_shop_name).toString());
            mStoreEvent.setProvinceCode(mProviceCode);
            mStoreEvent.setCityCode(mCityCode);
            EventBus.getDefault().post(mStoreEvent);
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has no shop behind it, so mShops.get at that position would be out of
        // range.
        if (getItemViewType(position) == VIEW_LOAD_MORE) {
            return;
        }
        ViewHolder shopHolder = (ViewHolder) holder;
        Shop shop = mShops.get(position);
        shopHolder.content.setText(shop.getStoreName());
        // An empty store id names the entry after the city. A city name "A B" splits into two
        // parts, so the tag becomes "B" plus the all-stores suffix. Any other form keeps the full
        // name. mCityName must be set, or split throws.
        if (TextUtils.isEmpty(shop.getStore())) {
            String[] reg = mCityName.split(" ");
            if (reg.length == 2) {
                shopHolder.itemView.setTag(R.id.tag_shop_name, reg[1] + "所有门店");
            } else {
                shopHolder.itemView.setTag(R.id.tag_shop_name, mCityName + "所有门店");
            }
        } else {
            shopHolder.itemView.setTag(R.id.tag_shop_name, shop.getStoreName());
        }
        shopHolder.itemView.setTag(R.id.tag_shop_id, shop.getStore());
        shopHolder.itemView.setOnClickListener(shopOnClick);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mShops.size()) {
            return VIEW_LOAD_MORE;
        } else {
            return VIEW_ITEM;
        }

    }

    @Override
    public int getItemCount() {
        // With the loading row on, 4 shops give 5 items, and the last one has type VIEW_LOAD_MORE.
        if (mEnableProg) {
            return mShops.size() + 1;
        } else
            return mShops.size();
    }


    public void setItems(List<Shop> list) {
        mShops.clear();
        mShops.addAll(list);
        notifyDataSetChanged();
    }

    public void addItems(List<Shop> list) {
        // The start passed is the first new row. For 3 shops plus 2 added, the new rows
        // are 3 and 4, and 3 is reported.
        int positionStart = mShops.size();
        mShops.addAll(mShops.size(), list);
        notifyItemRangeInserted(positionStart, list.size());
    }

    @Override
    public long getHeaderId(int position) {
        // In ENTER_COMMON, row 0 gets a negative id and so no header. Every other row, and every
        // row in other modes, uses id 0, so one header covers them all.
        if (mEnterTypeCode == StoreSelectActivity.ENTER_COMMON) {
            if (position == 0) {
                return -1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public CityAndShopAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.baselib_item_common_header, parent, false);
        return new CityAndShopAdapter.HeaderViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(CityAndShopAdapter.HeaderViewHolder holder, int position) {
        // The stores title is set for every position except row 0 outside special mode. In
        // ENTER_COMMON, row 0 shows no header anyway.
        if (position != 0 || mEnterTypeCode == StoreSelectActivity.ENTER_SPECIAL) {
            holder.title.setText("门店");
        }
    }


    public void setmEnableProg(boolean enableProg) {
        // Notifies only on a real change. Turning the row on with 3 shops makes the count 4 and
        // inserts at 3. Turning it off makes the count 3 and removes at 3, the same slot.
        if (mEnableProg != enableProg) {
            mEnableProg = enableProg;
            if (enableProg) {
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemRemoved(getItemCount());
            }
        }
    }

    public void setmCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    public void setmProviceCode(String mProviceCode) {
        this.mProviceCode = mProviceCode;
    }

    public void setmCityCode(String mCityCode) {
        this.mCityCode = mCityCode;
    }
}
