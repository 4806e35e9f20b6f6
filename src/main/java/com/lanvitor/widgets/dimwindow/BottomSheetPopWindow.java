/*
 * Shows a caller-supplied view in a bottom-sheet popup. The Builder takes either a View or a
 * layout id, and create() inflates the layout when one is given. It then stores the view, and
 * createView hands that stored view back to the base class.
 */
package com.lanvitor.widgets.dimwindow;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 显示自定义内容视图的底部弹窗;
 */
public class BottomSheetPopWindow extends AbstractBottomSheetPopWindow {

    private View mView;

    protected BottomSheetPopWindow(Context context) {
        super(context);
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public void setOnDismissListener(DimPopupHelper.OnDimDismissListener listener) {
        mDimPopupHelper.setOnDimDismissListener(listener);
    }

    /**
     * 创建视图;
     */
    @Override
    protected View createView() {
        // Returns whatever setView stored, which is null if the Builder got neither a view nor a
        // layout id.
        return mView;
    }

    private void setView(View view) {
        mView = view;
    }

    public static class Builder {

        private Context context;
        private View view;
        /**
         * 0 means no layout; a nonzero id makes create() replace any View passed to
         * setContentView.
         */
        private int res;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setContentView(View view) {
            this.view = view;
            return this;
        }

        public Builder setContentView(@LayoutRes int res) {
            this.res = res;
            return this;
        }

        public BottomSheetPopWindow create() {
            BottomSheetPopWindow window = new BottomSheetPopWindow(context);
            if (res != 0) {
                // Inflated with attachToRoot false, so the root's layout params fit
                // window.getParent() without adding the view to it.
                view = LayoutInflater.from(context).inflate(res, window.getParent(), false);
            }
            window.setView(view);
            return window;
        }

        /**
         * Builds and shows in one step, returning the window so the caller can close it later.
         */
        public BottomSheetPopWindow show() {
            BottomSheetPopWindow window = create();
            window.show();
            return window;
        }
    }
}
