/*
 * Shows a list of bundle models in a RecyclerView, one row per model with its name, current
 * version, new version and date. The adapter keeps its own list, which setItems replaces wholesale
 * before asking for a full rebind. The row at adapter position 0 is styled as a header: light
 * gray, with the label "操作", and no click listener is set on it during binding. Every other row
 * alternates between two resource colors by position parity, and tapping its action label opens
 * BundleDetailActivity for that bundle's name.
 */
package com.lanvitor.android.sdk.naughty.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.naughty.R;
import com.lanvitor.android.sdk.naughty.activity.BundleDetailActivity;
import com.lanvitor.android.sdk.naughty.model.BundleModel;

import java.util.ArrayList;
import java.util.List;

public class BundleAdapter extends RecyclerView.Adapter<BundleAdapter.ViewHolder> {

    /**
     * Owned by the adapter: setItems clears it and copies the caller's elements in, so later
     * changes to the caller's list do not show until setItems is called again.
     */
    private final List<BundleModel> mBundleModels = new ArrayList<>(10);

    /**
     * Resolved once in the constructor so each bind only applies a ready color int instead of
     * looking up resources per row.
     */
    private int gray1;
    private int gray2;

    public BundleAdapter(Context context) {
        gray1 = ContextCompat.getColor(context, R.color.naughty_item_gray1);
        gray2 = ContextCompat.getColor(context, R.color.naughty_item_gray2);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.naughty_view_bundle_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Captured as final so the click listener opens the bundle this row showed when it was
        // bound.
        final BundleModel bundleModel = mBundleModels.get(position);

        holder.name.setText(bundleModel.getName());
        holder.version.setText(bundleModel.getVersion());
        holder.newVersion.setText(bundleModel.getNewVersion());
        holder.date.setText(bundleModel.getDate());

        // The first item is rendered as a header row, with light gray background and a plain
        // action label, instead of a link to the detail screen.
        if (holder.getAdapterPosition() == 0) {
            holder.parent.setBackgroundColor(Color.LTGRAY);
            holder.manager.setText("操作");
        } else {
            // Parity picks the stripe color: position 1 gets gray2, position 2 gets gray1,
            // position 3 gets gray2, and so on.
            if (position % 2 == 0) {
                holder.parent.setBackgroundColor(gray1);
            } else {
                holder.parent.setBackgroundColor(gray2);
            }

            holder.manager.setText("进入列表");
            holder.manager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), BundleDetailActivity.class);
                    // The detail screen receives the bundle name under this extra key.
                    intent.putExtra("EXTRA_BUNDLE_NAME", bundleModel.getName());
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mBundleModels.size();
    }

    /**
     * An empty list empties the view. A null list makes addAll throw after the old items are
     * already cleared.
     */
    public void setItems(List<BundleModel> bundleModels) {
        mBundleModels.clear();
        mBundleModels.addAll(bundleModels);
        notifyDataSetChanged();
    }

    /**
     * Caches the child views of one inflated row so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parent;
        TextView name;
        TextView version;
        TextView newVersion;
        TextView date;
        TextView manager;

        public ViewHolder(View view) {
            super(view);
            parent = (LinearLayout) view.findViewById(R.id.naughty_item_parent);
            name = (TextView) view.findViewById(R.id.naughty_item_name);
            version = (TextView) view.findViewById(R.id.naughty_item_current_version);
            newVersion = (TextView) view.findViewById(R.id.naughty_item_new_version);
            date = (TextView) view.findViewById(R.id.naughty_item_date);
            manager = (TextView) view.findViewById(R.id.naughty_item_manager);
        }
    }

}
