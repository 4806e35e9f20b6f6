/*
 * Generic RecyclerView adapter that owns its item list and hands binding to the view holder.
 * Subclasses only create holders; onBindViewHolder passes each holder its item together with the
 * adapter, so holders can reach adapter state such as callbacks. replaceAll swaps the contents and
 * refreshes the whole list.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<E, VH extends BaseRecyclerViewAdapter.BaseRecyclerViewHolder<E>>
        extends RecyclerView.Adapter<VH> {

    /**
     * Owned by the adapter; getData returns this same list, so changes made through it need a
     * manual notify call.
     */
    private final List<E> data = new ArrayList<>();

    public void replaceAll(Collection<E> collection) {
        // A null collection is ignored and the current items stay; an empty one clears the list.
        if (null != collection) {
            data.clear();
            data.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public List<E> getData() {
        return data;
    }

    public E getItem(int position){
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Holders get the adapter as a raw type and must cast it to reach subclass members.
        holder.onBind(getItem(position), this);
    }

    protected final View inflateView(ViewGroup parent, @LayoutRes int layoutRes) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    public static abstract class BaseRecyclerViewHolder<E> extends RecyclerView.ViewHolder {
        public BaseRecyclerViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(E item, BaseRecyclerViewAdapter adapter);
    }
}
