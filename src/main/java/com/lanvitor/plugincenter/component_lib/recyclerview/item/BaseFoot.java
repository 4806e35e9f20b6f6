package com.lanvitor.plugincenter.component_lib.recyclerview.item;

import android.content.Context;

/**
 * A row that a BaseRVAdapter shows after all its items.
 */
public abstract class BaseFoot<T> {

    private final T data;
    private Context context;

    public BaseFoot(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public Context getContext() {
        return context;
    }

    public void bind(BaseViewHolder holder, int dataPosition, int sectionViewPosition) {
        // The context is refreshed at each bind and stays null before the first one.
        context = holder.getContext();
        onSetViewsData(holder, dataPosition, sectionViewPosition);
    }

    /**
     * This receives the foot's view type (FOOT_TYPE + index), not the index itself.
     */
    public abstract int getLayoutId(int viewType);

    public abstract void onSetViewsData(BaseViewHolder holder, int dataPosition, int sectionViewPosition);

    public abstract void onReleaseViews(BaseViewHolder holder, int dataPosition, int sectionViewPosition);
}
