/*
 * Builds a bottom-sheet popup with an optional title and two buttons, up and bottom. The Builder
 * collects texts, a listener and the auto-dismiss flag. Its create() constructs the window and
 * pushes only the values that were set into it through the private setters. A click on either
 * button first calls the listener, if any, and then dismisses the window when auto-dismiss is on.
 */
package com.lanvitor.widgets.dimwindow;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * 含有底部两个按钮的弹窗;
 */
public final class BottomBtnSheetPopWindow extends AbstractBottomSheetPopWindow implements View.OnClickListener {

    /**
     * These stay null until createView assigns them, and the private setters dereference them
     * without checks.
     */
    private TextView tvTitle;
    private TextView tvUp;
    private TextView tvBottom;
    /**
     * True here and in the Builder, so clicks close the window unless setAutoDismiss(false) is
     * passed through.
     */
    private boolean autoDismiss = true;
    private OnUpOrBottomClickListener listener;

    protected BottomBtnSheetPopWindow(Context context) {
        super(context);
    }

    /**
     * 创建视图;
     */
    @Override
    protected View createView() {
        // Inflated with no parent, so the root's layout params are not resolved against any
        // container.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dimpopupwindow_btn_sheet, null);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);

        tvUp = (TextView) view.findViewById(R.id.tv_up);
        // Both buttons share onClick below, which tells them apart by view id.
        tvUp.setOnClickListener(this);

        tvBottom = (TextView) view.findViewById(R.id.tv_bottom);
        tvBottom.setOnClickListener(this);

        return view;
    }

    /**
     * 设置标题;
     */
    private void setTitle(@StringRes int resId) {
        // Resolves the resource first, so a string that is empty hides the title instead of
        // leaving a blank row.
        if (TextUtils.isEmpty(mContext.getResources().getString(resId))) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(resId);
        }
    }

    /**
     * A null or empty sequence hides the title; any other text, such as "Delete?", makes it
     * visible and shows it.
     */
    private void setTitle(CharSequence charSequence) {
        if (!TextUtils.isEmpty(charSequence)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(charSequence);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    private void setUpButtonText(@StringRes int resId) {
        tvUp.setText(resId);
    }

    private void setUpButtonText(CharSequence charSequence) {
        tvUp.setText(charSequence);
    }

    private void setBottomButtonText(@StringRes int resId) {
        tvBottom.setText(resId);
    }

    private void setBottomButtonText(CharSequence charSequence) {
        tvBottom.setText(charSequence);
    }

    /**
     * 默认为自动消失;
     */
    private void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /**
     * 上或下按钮点击的监听;
     */
    private void setOnUpOrBottomClickListener(OnUpOrBottomClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Views with any other id are ignored.
        int id = v.getId();
        if (id == R.id.tv_bottom) {
            if (listener != null) {
                listener.onBottomClick();
            }
            // Dismissal runs after the listener, so the listener still sees the window open.
            if (autoDismiss) {
                dismiss();
            }
        } else if (id == R.id.tv_up) {
            if (listener != null) {
                listener.onUpClick();
            }
            if (autoDismiss) {
                dismiss();
            }
        }
    }

    /**
     * Holds settings until create(); a resource id of 0 and a null or empty text both mean unset.
     */
    public static class Builder {

        private Context context;
        private int titleResId;
        private CharSequence titleText;
        private int upResId;
        private CharSequence upText;
        private int bottomResId;
        private CharSequence bottomText;
        private boolean autoDismiss = true;
        private OnUpOrBottomClickListener listener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setTitle(@StringRes int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder setTitle(CharSequence titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setUpButtonText(@StringRes int upResId) {
            this.upResId = upResId;
            return this;
        }

        public Builder setUpButtonText(CharSequence upText) {
            this.upText = upText;
            return this;
        }

        public Builder setBottomButtonText(@StringRes int bottomResId) {
            this.bottomResId = bottomResId;
            return this;
        }

        public Builder setBottomButtonText(CharSequence bottomText) {
            this.bottomText = bottomText;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setOnUpOrBottomClickListener(OnUpOrBottomClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Items left unset keep what the inflated layout holds. When a resource id and a text are
         * both set for the same view, the text is applied second and wins; setTitle(someRes) plus
         * setTitle("Hi") shows "Hi".
         */
        public BottomBtnSheetPopWindow create() {
            BottomBtnSheetPopWindow window = new BottomBtnSheetPopWindow(context);
            if (titleResId != 0) {
                window.setTitle(titleResId);
            }
            if (!TextUtils.isEmpty(titleText)) {
                window.setTitle(titleText);
            }
            if (upResId != 0) {
                window.setUpButtonText(upResId);
            }
            if (!TextUtils.isEmpty(upText)) {
                window.setUpButtonText(upText);
            }
            if (bottomResId != 0) {
                window.setBottomButtonText(bottomResId);
            }
            if (!TextUtils.isEmpty(bottomText)) {
                window.setBottomButtonText(bottomText);
            }
            if (listener != null) {
                window.setOnUpOrBottomClickListener(listener);
            }
            // Always applied, unlike the other settings, because the Builder's default of true
            // matches the window's.
            window.setAutoDismiss(autoDismiss);
            return window;
        }
    }

    /**
     * Called from onClick before any auto-dismiss.
     */
    public interface OnUpOrBottomClickListener {

        /**
         * 上按钮点击时回调;
         */
        void onUpClick();

        /**
         * 下按钮点击时回调;
         */
        void onBottomClick();
    }
}
