package com.lanvitor.plugincenter.component_lib.recyclerview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.plugincenter.component_lib.recyclerview.RvAdapterException;
import com.lanvitor.plugincenter.component_lib.recyclerview.item.BaseFoot;
import com.lanvitor.plugincenter.component_lib.recyclerview.item.BaseItem;
import com.lanvitor.plugincenter.component_lib.recyclerview.item.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over items that bind themselves, followed by foot rows. A click on an
 * item's row goes to the OnItemViewClickListener with the item's position.
 */
public class BaseRVAdapter<T extends BaseItem> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Foot rows use view types FOOT_TYPE + index. With two foots these are -1073741824 and
     * -1073741823. Item view types must stay outside [FOOT_TYPE, FOOT_TYPE + foots.size()), or an
     * item's type is taken for a foot.
     */
    private static final int FOOT_TYPE = Integer.MIN_VALUE / 2;

    private final List<T> items = new ArrayList<>();
    private final List<BaseFoot> foots = new ArrayList<>();
    private OnItemViewClickListener<T> listener;

    /**
     * The items are copied in, so later changes to the argument are not shown. A null list clears
     * the adapter.
     */
    public void setItemViewList(List<? extends T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<T> getAllItemList() {
        // This returns the live list. Changes made through it need a notifyDataSetChanged.
        return items;
    }

    public void removeItemView(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public void removeItemView(T item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void clearAllItemView() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addFootView(BaseFoot foot) {
        foots.add(foot);
        notifyDataSetChanged();
    }

    public void removeFootView(BaseFoot foot) {
        if (foots.remove(foot)) {
            notifyDataSetChanged();
        }
    }

    public void setOnItemViewClickListener(OnItemViewClickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 items and 2 foots, positions 3 and 4 give FOOT_TYPE + 0 and
        // FOOT_TYPE + 1.
        return position < items.size() ? items.get(position).getViewType() : FOOT_TYPE + position - items.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = -1;
        // For item types the layout comes from the first item of that type. All items sharing a
        // view type must give the same layout.
        if (viewType >= FOOT_TYPE && viewType - FOOT_TYPE < foots.size()) {
            layout = foots.get(viewType - FOOT_TYPE).getLayoutId(viewType);
        } else {
            for (T item : items) {
                if (item.getViewType() == viewType) {
                    layout = item.getLayoutId(viewType);
                    break;
                }
            }
        }
        // A result of -1 means no item or foot has this view type.
        if (layout == -1) {
            throw new RvAdapterException("no row for view type " + viewType);
        }
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (position >= items.size()) {
            int index = position - items.size();
            // A foot is bound with its index among the foots for both positions.
            foots.get(index).bind(holder, index, index);
            return;
        }
        final T item = items.get(position);
        item.bind(holder, position, position);
        // The listener is re-set on every bind. The position is read at click time, since the
        // bound position may have gone stale after later changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // v is the whole row, so viewId is the row view's id.
                    listener.onItemViewClick(item, holder.getAdapterPosition(), v.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size() + foots.size();
    }

    public interface OnItemViewClickListener<T> {
        void onItemViewClick(T item, int position, int viewId);
    }
}
