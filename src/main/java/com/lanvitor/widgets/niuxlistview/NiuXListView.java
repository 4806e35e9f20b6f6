package com.lanvitor.widgets.niuxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes and pages: startRefresh shows the refreshing header and asks the listener
 * to reload; while more can load, reaching the end of the list (or tapping the footer) asks it
 * for the next page. The caller ends each with stopRefresh and stopLoadMore. An empty view can be
 * shown in place of the rows.
 */
public class NiuXListView extends ListView implements AbsListView.OnScrollListener {

    public interface INiuXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final LinearLayout mHeaderView;
    private final TextView mHeaderText;
    private final LinearLayout mFooterView;
    private final TextView mFooterText;
    private final LinearLayout mEmptyContainer;
    private final LinearLayout mEmptyView;
    private INiuXListViewListener mListener;
    private boolean mPullLoadEnable;
    private boolean mRefreshing;
    private boolean mLoadingMore;

    public NiuXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp, truncated rather than rounded.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

        mHeaderText = new TextView(context);
        mHeaderText.setText("正在刷新…");
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setPadding(padding, padding, padding, padding);
        // Only the text is hidden. Its wrapper stays in the list and takes no height.
        mHeaderText.setVisibility(GONE);
        mHeaderView = wrap(mHeaderText);
        // Not selectable, so taps on the header are not list item clicks.
        addHeaderView(mHeaderView, null, false);

        mFooterText = new TextView(context);
        mFooterText.setText("加载更多");
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(padding, padding, padding, padding);
        mFooterText.setVisibility(GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        mFooterView = wrap(mFooterText);
        addFooterView(mFooterView, null, false);

        mEmptyView = new LinearLayout(context);
        mEmptyView.setOrientation(LinearLayout.VERTICAL);
        mEmptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        mEmptyView.setPadding(padding, padding * 4, padding, padding * 4);
        mEmptyView.setVisibility(GONE);
        mEmptyContainer = wrap(mEmptyView);
        // A second footer after the load-more one, so onScroll counts two footers.
        addFooterView(mEmptyContainer, null, false);

        // The list's scroll listener is this view, which pages on scroll.
        super.setOnScrollListener(this);
    }

    private LinearLayout wrap(View child) {
        LinearLayout container = new LinearLayout(getContext());
        container.addView(child, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return container;
    }

    public void setNiuXListViewListener(INiuXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        // Disabling also hides the footer, and loadMore does nothing after that.
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * The header shows no last-refresh time.
     */
    public void setShowRefreshTime(boolean show) {
    }

    public View getXHeaderView() {
        return mHeaderView;
    }

    public void startRefresh() {
        mRefreshing = true;
        mHeaderText.setVisibility(VISIBLE);
        // Scrolls to the top so the refreshing header shows.
        setSelection(0);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderText.setVisibility(GONE);
    }

    public void stopLoadMore() {
        // Clears the flag so the next page can be asked for. Until this is called, loadMore does
        // nothing.
        mLoadingMore = false;
        mFooterText.setText("加载更多");
    }

    /**
     * What shows when there are no rows: an image, a title, a description and, with a listener, a
     * button.
     *
     * @param mode how many lines of text show (1: the title only)
     */
    public void setEmptyView(int imageId, String title, String description, int mode, String buttonText,
                             OnClickListener buttonListener) {
        Context context = getContext();
        // Replaces anything set before. Visibility is unchanged; use showEmptyView.
        mEmptyView.removeAllViews();
        if (imageId != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(imageId);
            mEmptyView.addView(image);
        }
        TextView titleView = new TextView(context);
        titleView.setText(title);
        mEmptyView.addView(titleView);
        // mode 1 or below, or an empty description, shows the title only.
        if (mode > 1 && description != null && description.length() > 0) {
            TextView descriptionView = new TextView(context);
            descriptionView.setText(description);
            mEmptyView.addView(descriptionView);
        }
        // Without a listener no button is added, and buttonText is ignored.
        if (buttonListener != null) {
            Button button = new Button(context);
            button.setText(buttonText);
            button.setOnClickListener(buttonListener);
            mEmptyView.addView(button);
        }
    }

    public void showEmptyView() {
        mEmptyView.setVisibility(VISIBLE);
    }

    public void hideEmptyView() {
        mEmptyView.setVisibility(GONE);
    }

    private void loadMore() {
        // onScroll calls this repeatedly, and the flags keep it to one request at a time, never
        // during a refresh.
        if (mPullLoadEnable && !mLoadingMore && !mRefreshing && mListener != null) {
            mLoadingMore = true;
            mFooterText.setText("正在加载…");
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The rows end where the footers begin; showing the last row asks for the next page.
        int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        // With 1 header, 20 rows and 2 footers the total is 23, so the last row shows once
        // first+visible reaches 21. With no rows nothing is asked for.
        if (rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()) {
            loadMore();
        }
    }
}
