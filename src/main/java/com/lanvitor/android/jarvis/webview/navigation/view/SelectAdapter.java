/*
 * Binds a list of options into RecyclerView rows, each showing the option's text and a check icon.
 * A selected option gets the check tinted with the primary color and its text drawn in that color.
 * Every row uses the adapter itself as click listener. The row's position, stored as its view tag
 * during binding, is handed to the single registered OnItemClickListener.
 */
package com.lanvitor.android.jarvis.webview.navigation.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.jarvis.webview.navigation.R;
import com.lanvitor.android.jarvis.webview.navigation.parser.model.NavigationConfig;
import com.lanvitor.android.jarvis.webview.navigation.util.ScreenUtil;

import java.util.List;

/**
 * The items list is kept by reference, and selection is read from each option on every bind, so
 * callers change the options' select flags and then notify the adapter to redraw.
 */
public class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.VH> implements View.OnClickListener {
    private List<NavigationConfig.CenterMode.Option> items;
    private int primaryColor;
    private OnItemClickListener mOnItemClickListener = null;

    public SelectAdapter(List<NavigationConfig.CenterMode.Option> items, int primaryColor) {
        this.items = items;
        this.primaryColor = primaryColor;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jarvis_webview_navigation_select_item, parent, false);
        // One listener serves the whole adapter rather than each holder, and the clicked position
        // comes from the tag written in onBindViewHolder, not from the holder.
        view.setOnClickListener(this);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.name.setText(items.get(position).getText());
        Drawable drawable = ContextCompat.getDrawable(holder.context, R.drawable.jarvis_webview_navigation_check);
        Drawable tintDrawable = ScreenUtil.getTintDrawable(drawable, primaryColor);
        if (items.get(position).isSelect()) {
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setImageDrawable(tintDrawable);
            holder.name.setTextColor(primaryColor);
        } else {
            // INVISIBLE rather than GONE keeps the check's space, so text lines up across selected
            // and unselected rows.
            holder.check.setVisibility(View.INVISIBLE);
            holder.check.setImageDrawable(drawable);
            holder.name.setTextColor(Color.parseColor("#1B1C33"));
        }
        // The tag is rewritten on every bind because holders are recycled across positions;
        // onClick casts it back to int.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // Without a registered listener, clicks are ignored.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }


    static class VH extends RecyclerView.ViewHolder {
        private final Context context;
        private final TextView name;
        private final ImageView check;

        VH(View itemView) {
            super(itemView);
            context = itemView.getContext();
            name = itemView.findViewById(R.id.jarvis_webview_navigation_select_item_text);
            check = itemView.findViewById(R.id.jarvis_webview_navigation_select_item_check);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
