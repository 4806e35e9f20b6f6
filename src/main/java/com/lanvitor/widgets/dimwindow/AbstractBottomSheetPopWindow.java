package com.lanvitor.widgets.dimwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A full-width sheet that slides up from the bottom of the activity and dims it. The content
 * comes from createView, asked at construction and again at show while it is still null.
 */
public abstract class AbstractBottomSheetPopWindow {

    protected final Context mContext;
    protected final PopupWindow mPopupWindow;
    protected final DimPopupHelper mDimPopupHelper;
    private View mContentView;

    public AbstractBottomSheetPopWindow(Context context) {
        mContext = context;
        mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the back key dismisses the sheet. Outside touches also dismiss it, which
        // needs the background set on the next line.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setAnimationStyle(R.style.dimpopwindow_segment_anim_bottom_sheet);
        // This helper takes over the popup's dismiss listener.
        mDimPopupHelper = new DimPopupHelper(context, mPopupWindow);
        // Called before the subclass's constructor has run, so its fields are still unset here. A
        // null return is asked for again in show.
        mContentView = createView();
    }

    protected abstract View createView();

    /**
     * The activity's content view, the parent the sheet shows over; null without an activity.
     */
    public ViewGroup getParent() {
        Activity activity = DimPopupHelper.findActivity(mContext);
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public void show() {
        if (mContentView == null) {
            mContentView = createView();
        }
        mPopupWindow.setContentView(mContentView);
        // The parent must be attached to a window for showAtLocation.
        mDimPopupHelper.showAtBottom(getParent(), Gravity.BOTTOM);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
