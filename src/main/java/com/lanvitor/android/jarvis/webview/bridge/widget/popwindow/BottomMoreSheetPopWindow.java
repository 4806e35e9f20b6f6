/*
 * Builds a bottom sheet holding two horizontal menu rows and a cancel button, placed inside a
 * BottomSheetPopWindow. The Builder collects one adapter per row. Each create or show call
 * inflates a new layout and a new sheet, so adapters are bound once per instance. A row whose
 * adapter is null is hidden rather than left empty.
 */
package com.lanvitor.android.jarvis.webview.bridge.widget.popwindow;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.jarvis.webview.R;

public final class BottomMoreSheetPopWindow {

  private Context mContext;
  /**
   * Owns the inflated view. show and dismiss both forward to it.
   */
  private BottomSheetPopWindow mPopupWindow;
  private RecyclerView mRecyDown;
  private RecyclerView mRecyUp;

  private BottomMoreSheetPopWindow(Context context) {
    mContext = context;
    init();
  }

  private void init() {
    // Inflated with no parent, since the view is handed to the sheet as its content rather than
    // attached here.
    View view = LayoutInflater.from(mContext)
        .inflate(R.layout.jarvis_webview_bottomsheet_more, null);
    mRecyUp = (RecyclerView) view.findViewById(R.id.recy_up);
    mRecyDown = (RecyclerView) view.findViewById(R.id.recy_down);
    TextView tvCancel = (TextView) view.findViewById(R.id.tv_btn_cancel);

    mRecyUp.setLayoutManager(
        new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
    mRecyDown.setLayoutManager(
        new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

    mRecyUp.setHasFixedSize(true);
    mRecyDown.setHasFixedSize(true);

    mRecyUp.addItemDecoration(menuItemDecoration());
    mRecyDown.addItemDecoration(menuItemDecoration());

    mPopupWindow = new BottomSheetPopWindow.Builder(mContext)
        .setContentView(view).create();

    tvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

  }

  /**
   * Spacing is in multiples of 2 dp. The first item gets 24 dp on the left and 10 on the right,
   * the last item gets the mirror, and the rest get 10 on each side, all with 16 dp above and 24
   * below. At density 3, dp2 is 6 px, so the first item's left inset is 72 px.
   */
  private RecyclerView.ItemDecoration menuItemDecoration() {
    return new RecyclerView.ItemDecoration() {

      int dp2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
          mContext.getResources().getDisplayMetrics());

      @Override public void getItemOffsets(Rect outRect,
          View view, RecyclerView parent, RecyclerView.State state) {
        int position =
            ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        if (parent.getAdapter() == null){
          return;
        }
        // A row with only one item takes this branch, because position 0 is checked before the
        // last position.
        if (position == 0) {
          outRect.left = 12 * dp2;
          outRect.right = 5 * dp2;
        } else if (position == parent.getAdapter().getItemCount() - 1) {
          outRect.left = 5 * dp2;
          outRect.right = 12 * dp2;
        } else {
          outRect.left = 5 * dp2;
          outRect.right = 5 * dp2;
        }
        outRect.top = 8 * dp2;
        outRect.bottom = 12 * dp2;
      }
    };
  }

  private void setAdapter(@Nullable RecyclerView.Adapter downAdapter,
      @Nullable RecyclerView.Adapter upAdapter) {
    if (downAdapter != null) {
      mRecyDown.setAdapter(downAdapter);
    } else {
      mRecyDown.setVisibility(View.GONE);
    }
    if (upAdapter != null) {
      mRecyUp.setAdapter(upAdapter);
    } else {
      mRecyUp.setVisibility(View.GONE);
    }
  }

  public void show() {
    // Both rows return to their first item each time the sheet opens, since the same instance can
    // be shown again after the user has scrolled.
    mRecyDown.scrollToPosition(0);
    mRecyUp.scrollToPosition(0);
    mPopupWindow.show();
  }

  public void dismiss() {
    mPopupWindow.dismiss();
  }

  public static class Builder {

    private RecyclerView.Adapter downAdapter;
    private RecyclerView.Adapter upAdapter;
    private Context context;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setDownAdapter(@Nullable RecyclerView.Adapter downAdapter) {
      this.downAdapter = downAdapter;
      return this;
    }

    public Builder setUpAdapter(@Nullable RecyclerView.Adapter upAdapter) {
      this.upAdapter = upAdapter;
      return this;
    }

    public BottomMoreSheetPopWindow create() {
      BottomMoreSheetPopWindow popupWindow =
          new BottomMoreSheetPopWindow(context);
      popupWindow.setAdapter(downAdapter, upAdapter);
      return popupWindow;
    }

    /**
     * Unlike create, shows the new sheet at once. The returned instance is needed to dismiss it
     * later.
     */
    public BottomMoreSheetPopWindow show() {
      BottomMoreSheetPopWindow popupWindow =
          new BottomMoreSheetPopWindow(context);
      popupWindow.setAdapter(downAdapter, upAdapter);
      popupWindow.show();
      return popupWindow;
    }
  }
}
