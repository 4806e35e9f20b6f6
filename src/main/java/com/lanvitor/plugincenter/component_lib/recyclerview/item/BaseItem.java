package com.lanvitor.plugincenter.component_lib.recyclerview.item;

import android.content.Context;

/**
 * One row of a BaseRVAdapter: it names its layout and binds its data into the holder's views.
 */
public abstract class BaseItem<T> {

    private final T data;
    private Context context;

    public BaseItem(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /**
     * The context of the list that bound this item last (null before the first bind).
     */
    public Context getContext() {
        return context;
    }

    public void bind(BaseViewHolder holder, int dataPosition, int sectionViewPosition) {
        // Both positions passed in are the adapter position when bound through BaseRVAdapter.
        context = holder.getContext();
        onSetViewsData(holder, dataPosition, sectionViewPosition);
    }

    /**
     * Items returning the same view type must return the same layout, since the adapter inflates
     * from the first such item.
     */
    public abstract int getViewType();

    /**
     * This receives the value getViewType returned.
     */
    public abstract int getLayoutId(int viewType);

    public abstract void onSetViewsData(BaseViewHolder holder, int dataPosition, int sectionViewPosition);

    public abstract void onReleaseViews(BaseViewHolder holder, int dataPosition, int sectionViewPosition);
}
