/*
 * Feeds a list of menu items into a horizontal row, binding each item's title and icon and
 * reporting taps by position to one listener. The adapter keeps its own list: setDatas replaces it
 * and the addDatas methods append or insert, each followed by a full refresh. Icons come from a
 * resource id when one is set, otherwise from the optional image loader given by the host.
 */
package com.lanvitor.android.webview.ui.more;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.webview.R;
import com.lanvitor.android.webview.bean.MenuItem;
import com.lanvitor.android.webview.ui.UIDelegate;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuAdapter extends RecyclerView.Adapter<MoreMenuAdapter.VH> {

    private Context mContext;
    private List<MenuItem> mItems = new ArrayList<>();
    private OnItemClickListener mListener;
    private UIDelegate.LoadImageListener mLoadImageListener;


    public MoreMenuAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Copies the elements into the adapter's own list, so a null argument just empties the row.
     */
    public void setDatas(List<MenuItem> datas) {
        mItems.clear();
        if (datas != null)
            mItems.addAll(datas);
        notifyDataSetChanged();
    }

    public void addDatas(List<MenuItem> datas) {
        mItems.addAll(datas);
        notifyDataSetChanged();
    }

    public void addDatas(int position, List<MenuItem> datas) {
        mItems.addAll(position, datas);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; changes made through it are not shown until a notify call.
     */
    public List<MenuItem> getDatas() {
        return mItems;
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public void setLoadImageListener(UIDelegate.LoadImageListener mLoadImageListener) {
        this.mLoadImageListener = mLoadImageListener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tower_item_more, parent, false);
        final VH holder = new VH(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The position is read at tap time so it matches current data; it can be
                    // NO_POSITION during layout changes, which getMenuId turns into -1.
                    mListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        MenuItem menuItem = mItems.get(position);

        holder.tv.setText(menuItem.getTitle());
        // A nonzero resource id wins over the URL; with neither a resource nor a loader, the image
        // view is left as it is.
        if (menuItem.getIconRes() != 0) {
            holder.img.setImageResource(menuItem.getIconRes());
        } else if (mLoadImageListener != null) {
            mLoadImageListener.loadImage(holder.img, menuItem.getIconUrl());
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Positions past the end and NO_POSITION give -1; other negative positions are not guarded.
     */
    public int getMenuId(int pos) {
        if (pos != RecyclerView.NO_POSITION && mItems.size() > pos) {
            return mItems.get(pos).getId();
        }
        return -1;
    }

    class VH extends RecyclerView.ViewHolder {

        ImageView img;
        TextView tv;

        public VH(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            tv = (TextView) itemView.findViewById(R.id.tv);

        }
    }
}
