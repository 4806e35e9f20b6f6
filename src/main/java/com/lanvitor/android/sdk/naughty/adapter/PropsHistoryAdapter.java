/*
 * Shows PropsHistory records in a RecyclerView, one inflated row per record, with the props map
 * rendered as fastjson text. The adapter keeps its own list, which setData replaces and addData
 * extends, and each change redraws every row. Each ViewHolder caches child views by id and passes
 * a touch on the row container to its DoubleClick helper, whose callback copies the record as JSON
 * to the clipboard.
 */
package com.lanvitor.android.sdk.naughty.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lanvitor.android.sdk.naughty.R;
import com.lanvitor.android.sdk.naughty.model.PropsHistory;
import com.lanvitor.android.sdk.naughty.util.ClipboardManagerUtil;
import com.lanvitor.android.sdk.naughty.util.DoubleClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PropsHistoryAdapter extends RecyclerView.Adapter<PropsHistoryAdapter.ViewHolder> {

    /**
     * Elements from callers' lists are added into this list, so later changes to a caller's list
     * don't reach the adapter until it is passed in again.
     */
    private final List<PropsHistory> mData = new ArrayList<>();

    public PropsHistoryAdapter() {
    }

    public PropsHistoryAdapter(List<PropsHistory> data) {
        setData(data);
    }

    /**
     * Clears before adding, so the list ends up equal to data; data must not be null.
     */
    public void setData(List<PropsHistory> data) {
        this.mData.clear();
        this.mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<PropsHistory> data) {
        this.mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.naughty_view_props_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A position outside the list binds nothing, and the holder keeps its previous content.
        if (position >= 0 && position < mData.size()) {
            holder.bindData(mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Maps each view id to its found view, so each id is looked up once per holder rather than
         * on every bind.
         */
        private SparseArray<View> mCacheView;
        /**
         * Serializes the bound record with fastjson, puts it on the clipboard and shows a short
         * toast in the row's context.
         */
        private DoubleClick mDoubleClick = new DoubleClick(new DoubleClick.Callback<PropsHistory>() {
            @Override
            public void pass(PropsHistory data) {
                ClipboardManagerUtil.setText(JSON.toJSONString(data));
                Toast.makeText(itemView.getContext(), "已复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        });

        public ViewHolder(View itemView) {
            super(itemView);

            mCacheView = new SparseArray<>();
        }

        public void bindData(final PropsHistory propsHistory) {
            // A new listener is set on each bind so that it captures the record now bound to this
            // holder, not an earlier one.
            getView(R.id.rv_container).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mDoubleClick.emit(propsHistory);
                            break;
                        default:
                            break;
                    }
                    // Returning true consumes every touch event, so the container gets no click
                    // handling of its own.
                    return true;
                }
            });

            ((TextView) getView(R.id.tv_timestamp_value)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(propsHistory.getTimestamp())));

            ((TextView) getView(R.id.tv_name_value)).setText(propsHistory.getName());

            ((TextView) getView(R.id.tv_router_value)).setText(propsHistory.getRouter());

            ((TextView) getView(R.id.tv_branch_value)).setText(propsHistory.getBranch());

            ((TextView) getView(R.id.tv_version_value)).setText(propsHistory.getVersion());

            ((TextView) getView(R.id.tv_props_value)).setText(JSON.toJSONString(propsHistory.getProps()));
        }

        /**
         * Returns the cached view, falling back to findViewById; an id that isn't found caches
         * null and is searched again next time.
         */
        private View getView(int id) {
            View view = mCacheView.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mCacheView.put(id, view);
            }
            return view;
        }
    }
}
