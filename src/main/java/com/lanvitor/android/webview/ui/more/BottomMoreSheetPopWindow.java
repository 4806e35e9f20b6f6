/*
 * Wraps a bottom-sheet popup holding two horizontal item rows and a cancel button. The constructor
 * inflates the layout and builds the popup at once, and Builder.create then attaches the upper and
 * lower adapters, hiding a row whose adapter is null. show resets both rows to their first item
 * before opening, and dismiss, which the cancel button also calls, closes the popup.
 */
package com.lanvitor.android.webview.ui.more;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.webview.R;
import com.lanvitor.widgets.dimwindow.BottomSheetPopWindow;

public class BottomMoreSheetPopWindow {

    private Context mContext;
    private BottomSheetPopWindow mPopupWindow;
    private RecyclerView.Adapter mUpAdapter;
    private RecyclerView.Adapter mDownAdapter;

    private RecyclerView mRecyUp;
    private RecyclerView mRecyDown;
    private TextView mTvBtnCancel;

    public static class Builder {
        private Context context;

        private RecyclerView.Adapter downAdapter;
        private RecyclerView.Adapter upAdapter;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDownAdapter(RecyclerView.Adapter adapter) {
            this.downAdapter = adapter;
            return this;
        }

        public Builder setUpAdapter(RecyclerView.Adapter adapter) {
            this.upAdapter = adapter;
            return this;
        }


        /**
         * Adapters are attached only here, so a null one hides its row for the life of this
         * window.
         */
        public BottomMoreSheetPopWindow create() {
            BottomMoreSheetPopWindow popupWindow = new BottomMoreSheetPopWindow(context);
            popupWindow.setAdapter(downAdapter,upAdapter);
            return popupWindow;
        }

        /**
         * Same as create followed by show, for one-shot use.
         */
        public BottomMoreSheetPopWindow show() {
            BottomMoreSheetPopWindow popupWindow = create();
            popupWindow.show();
            return popupWindow;
        }
    }

    public BottomMoreSheetPopWindow(Context mContext) {
        this.mContext = mContext;
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.tower_bottomsheet_more, null);

        mRecyUp = (RecyclerView) contentView.findViewById(R.id.recy_up);
        mRecyDown = (RecyclerView) contentView.findViewById(R.id.recy_down);
        mTvBtnCancel = (TextView) contentView.findViewById(R.id.tv_btn_cancel);
        // Both rows scroll sideways; fixed size tells RecyclerView that changes to the items do
        // not change the row's own size.
        mRecyUp.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyDown.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyUp.setHasFixedSize(true);
        mRecyDown.setHasFixedSize(true);

        // Each row gets its own decoration instance.
        mRecyUp.addItemDecoration(MenuItemDecoration());
        mRecyDown.addItemDecoration(MenuItemDecoration());

        mPopupWindow = new BottomSheetPopWindow.Builder(mContext)
                .setContentView(contentView)
                .create();

        mTvBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @NonNull
    private RecyclerView.ItemDecoration MenuItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            // Two dp in pixels, truncated to int: at a display density of 2.0 this is 4, so the
            // first item's left gap below is 48 pixels.
            int dp2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources().getDisplayMetrics());

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Spacing depends on the item's place in the row: 24dp outside the first and last
                // items and 10dp on each inner side, giving 20dp between neighbours.
                int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                if(parent.getAdapter() == null)
                    return;
                // A row with only one item takes this branch, so it gets 24dp on the left but only
                // 10dp on the right.
                if (pos == 0) {
                    outRect.left = dp2 * 12;
                    outRect.right = dp2 * 5;
                } else if (pos == parent.getAdapter().getItemCount() - 1) {
                    outRect.left = dp2 * 5;
                    outRect.right = dp2 * 12;
                } else {
                    outRect.left = dp2 * 5;
                    outRect.right = dp2 * 5;
                }
                // Vertical margins are the same for every item: 16dp above and 24dp below.
                outRect.top = dp2 * 8;
                outRect.bottom = dp2 * 12;
            }
        };
    }

    private void setAdapter(RecyclerView.Adapter downAdapter, RecyclerView.Adapter upAdapter) {
        mDownAdapter = downAdapter;
        mUpAdapter = upAdapter;
        if (mDownAdapter != null) {
            mRecyDown.setAdapter(mDownAdapter);
        } else {
            mRecyDown.setVisibility(View.GONE);
        }

        if (mUpAdapter != null) {
            mRecyUp.setAdapter(mUpAdapter);
        } else {
            mRecyUp.setVisibility(View.GONE);
        }
    }

    public void show() {
        // Resetting the scroll means a reopened sheet starts at its first item even if it was
        // scrolled before.
        mRecyDown.scrollToPosition(0);
        mRecyUp.scrollToPosition(0);

        mPopupWindow.show();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
