package com.fenvetix.cashier.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that tells its screen where scrolling stopped, so that the screen fetches the next page
 * once the last row is in sight (showing a loading footer meanwhile).
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadDataListener {
        /** position: the number of rows down to the last one in sight (footers included). */
        void onScrollStateChanged(AbsListView view, int scrollState, int position);
    }

    private OnLoadDataListener listener;
    private int lastInSight;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list listens to its own scrolling; setting another scroll listener on it would stop
        // the load reports.
        setOnScrollListener(this);
    }

    public void setonLoadDataListener(OnLoadDataListener listener) {
        this.listener = listener;
    }

    /** A load is over: the rows in sight are drawn again from the adapter. */
    public void onRefreshComplete() {
        invalidateViews();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is a count, one past the index of the last visible row. Example: first visible 10
        // with 8 in sight gives 18; when it equals totalItemCount, the last row is in sight.
        lastInSight = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (listener != null) {
            // Reports the value from the latest onScroll on every state change, idle included.
            listener.onScrollStateChanged(view, scrollState, lastInSight);
        }
    }
}
