/*
 * A placeholder overlay for loading, error, empty-data and no-permission states. setErrorType
 * chooses the image, text and visibility for a state code, and decides whether a tap is accepted.
 * A tap reaches onClick, which, only while clickEnable is true, switches to loading and then
 * forwards to the listener from setOnLayoutClickListener. A retry therefore shows loading at once
 * and cannot fire again until another state re-enables clicks. mEmptyStr overrides the default
 * text of the empty-data states.
 */
package com.lanvitor.fengche.lib.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.util.DeviceUtils;

public class EmptyLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * The state codes are private, so outside callers use the show... methods or pass plain ints
     * to setErrorType. The flip-car code is 16, not the next value after 9.
     */
    private static final int HIDE_LAYOUT = 1;
    private static final int NETWORK_ERROR = 2;
    private static final int NETWORK_LOADING = 3;
    private static final int NODATA_INPUT_ENABLE_CLICK = 4;
    private static final int NODATA_CAR_ENABLE_CLICK = 5;
    private static final int NO_REPORT_PERMISSION = 6;
    private static final int NODATA_STOCK_WARNING_ENABLE_CLICK = 7;
    private static final int NODATA_NOTICE_ENABLE_CLICK = 8;
    private static final int NODATA_CHANGE_ENABLE_CLICK = 9;
    private static final int NODATA_FLIP_CAR_ENABLE_CLICK = 16; // 翻新车没车时
    /**
     * Starts at 0, which matches no case, so getCurErrorType returns 0 until a state is set.
     */
    private int mErrorType = 0;

    public ImageView img;
    public TextView tv;
    /**
     * Set by the show...(String) overloads and never cleared here. A later no-argument call such
     * as showEmpty() still shows the last message; assign null to get the default texts back.
     */
    public String mEmptyStr;

    public EmptyLayout(Context context) {
        super(context);
        init();
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /*store the origin click listener of empty layout */
    private View.OnClickListener listener;

    /**
     * Mirrors setClickable in every state branch. onClick reads it to decide whether to act on a
     * tap.
     */
    public boolean clickEnable = false;

    private void init() {
        // The layout is inflated without attaching and then added below, so it gets layout params
        // generated for this RelativeLayout.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.baselib_widget_error_layout, this, false);
        img = (ImageView) v.findViewById(R.id.img_error_layout);
        tv = (TextView) v.findViewById(R.id.tv_error_layout);
        // The view listens to its own clicks. Outside code should register through
        // setOnLayoutClickListener, because calling setOnClickListener would replace this handler
        // and skip the switch to loading.
        setOnClickListener(this);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.base_fc_c11);
        this.addView(v);
    }

    @Override
    public void onClick(View v) {
        if (clickEnable) {
            // Loading is shown first, and that clears clickEnable, so further taps are ignored
            // while the listener's work is under way.
            setErrorType(NETWORK_LOADING);
            if (listener != null)
                listener.onClick(v);
        }
    }

    public void setErrorType(int i) {
        mErrorType = i;
        // The view is made visible before the switch. HIDE_LAYOUT then sets it to GONE, and every
        // other code, including unknown ones, leaves it visible.
        this.setVisibility(View.VISIBLE);
        switch (i) {
            case HIDE_LAYOUT:
                this.setVisibility(View.GONE);
                break;
            case NETWORK_ERROR:
                // Separates a load failure while connected from having no connection at all, and
                // shows a different image and text for each.
                if (DeviceUtils.hasInternet(getContext())) {
                    tv.setText(R.string.baselib_error_view_load_error_click_to_refresh);
                    img.setBackgroundResource(R.drawable.baselib_pagefailed_bg);
                }
                else {
                    tv.setText(R.string.baselib_error_view_network_error_click_to_refresh);
                    img.setBackgroundResource(R.drawable.baselib_page_icon_network);
                }
                img.setVisibility(View.VISIBLE);
                clickEnable = true;
                this.setClickable(clickEnable);
                break;
            // Loading hides the image and disables taps. Only the loading text is shown.
            case NETWORK_LOADING:
                img.setVisibility(View.GONE);
                tv.setText(R.string.baselib_error_view_loading);
                clickEnable = false;
                this.setClickable(clickEnable);
                break;
            case NODATA_INPUT_ENABLE_CLICK:
                img.setBackgroundResource(R.drawable.baselib_page_empty_input);
                img.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mEmptyStr)) {
                    tv.setText(R.string.baselib_error_view_no_data_input);
                } else {
                    tv.setText(mEmptyStr);
                }
                clickEnable = true;
                this.setClickable(clickEnable);
                break;
            case NODATA_CAR_ENABLE_CLICK:
                img.setBackgroundResource(R.drawable.baselib_page_empty_car);
                img.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mEmptyStr)) {
                    tv.setText(R.string.baselib_error_view_no_data_car);
                } else {
                    tv.setText(mEmptyStr);
                }
                clickEnable = true;
                this.setClickable(clickEnable);
                break;
            case NODATA_STOCK_WARNING_ENABLE_CLICK:
                img.setBackgroundResource(R.drawable.baselib_page_empty_stock_warning);
                img.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mEmptyStr)) {
                    // This state reuses the car-empty default text and has its own image.
                    tv.setText(R.string.baselib_error_view_no_data_car);
                } else {
                    tv.setText(mEmptyStr);
                }
                clickEnable = true;
                this.setClickable(clickEnable);
                break;
            case NODATA_NOTICE_ENABLE_CLICK:
                img.setBackgroundResource(R.drawable.baselib_page_empty_message);
                img.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mEmptyStr)) {
                    tv.setText(R.string.baselib_error_view_no_data_notice);
                } else {
                    tv.setText(mEmptyStr);
                }
                clickEnable = true;
                this.setClickable(clickEnable);
                break;
            case NODATA_CHANGE_ENABLE_CLICK:
                img.setBackgroundResource(R.drawable.baselib_message_mass_no_change);
                img.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mEmptyStr)) {
                    tv.setText(R.string.baselib_error_view_no_change_message_mass);
                } else {
                    tv.setText(mEmptyStr);
                }
                clickEnable = true;
                this.setClickable(clickEnable);
                break;
            // Taps stay disabled and mEmptyStr is ignored. Characters 10 (inclusive) to 15
            // (exclusive), five in all, are colored black, so the string resource must be at least
            // 15 characters long or setSpan throws.
            case NO_REPORT_PERMISSION:
                img.setBackgroundResource(R.drawable.baselib_pagefailed_bg);
                img.setVisibility(View.VISIBLE);
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(getContext().getString(R.string.baselib_error_view_no_report));
                ssb.setSpan(fcs, 10, 15,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.setText(ssb);
                clickEnable = false;
                this.setClickable(clickEnable);
                break;
            case NODATA_FLIP_CAR_ENABLE_CLICK : // 翻新车没车时
                img.setBackgroundResource(R.drawable.baselib_flip_car_empty);
                img.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mEmptyStr)) {
                    tv.setText(R.string.baselib_error_view_no_flip_car);
                } else {
                    tv.setText(mEmptyStr);
                }
                clickEnable = true;
                this.setClickable(clickEnable);
                break;
            // An unknown code is still stored in mErrorType and makes the view visible, but it
            // keeps the previous image, text and clickable state.
            default:
                break;
        }
    }

    /**
     * Listener
     */
    public void setOnLayoutClickListener(View.OnClickListener listener) {
        // The listener is called after the layout has switched to loading. It may be null, and
        // then a tap only shows loading.
        this.listener = listener;
    }


    public void showLoading() {
        setErrorType(NETWORK_LOADING);
    }

    public void showError() {
        setErrorType(NETWORK_ERROR);
    }

    public void showEmpty() {
        setErrorType(NODATA_INPUT_ENABLE_CLICK);
    }

    public void showEmpty(String msg) {
        mEmptyStr = msg;
        setErrorType(NODATA_INPUT_ENABLE_CLICK);
    }

    public void showCarEmpty() {
        setErrorType(NODATA_CAR_ENABLE_CLICK);
    }

    public void showCarEmpty(String msg) {
        mEmptyStr = msg;
        setErrorType(NODATA_CAR_ENABLE_CLICK);
    }

    public void showStockWarningEmpty() {
        setErrorType(NODATA_STOCK_WARNING_ENABLE_CLICK);
    }

    public void showStockWarningEmpty(String msg) {
        mEmptyStr = msg;
        setErrorType(NODATA_STOCK_WARNING_ENABLE_CLICK);
    }

    public void showNoPermission() {
        setErrorType(NO_REPORT_PERMISSION);
    }

    public void showNoNotice() {
        setErrorType(NODATA_NOTICE_ENABLE_CLICK);
    }

    public void showNoNotice(String msg) {
        mEmptyStr = msg;
        setErrorType(NODATA_NOTICE_ENABLE_CLICK);
    }

    public void showNoMassChange() {
        setErrorType(NODATA_CHANGE_ENABLE_CLICK);
    }

    public void showNoMassChange(String msg) {
        mEmptyStr = msg;
        setErrorType(NODATA_CHANGE_ENABLE_CLICK);
    }

    /**
     * There is only a message overload. A null or empty message falls back to the default flip-car
     * text.
     */
    public void showNoFlipCar(String msg) {
        mEmptyStr = msg;
        setErrorType(NODATA_FLIP_CAR_ENABLE_CLICK);
    }

    public void hide() {
        setErrorType(HIDE_LAYOUT);
    }

    //自定义图片
    public void showCustomEmpty(String msg, int imgBackground) {
        setVisibility(View.VISIBLE);
        img.setBackgroundResource(imgBackground);
        img.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(msg)) {
            tv.setText(R.string.baselib_error_view_click_to_refresh);
        } else {
            tv.setText(msg);
        }
        clickEnable = true;
        this.setClickable(clickEnable);
    }

    //自定义图片
    public void showCustomEmpty(CharSequence msg, int imgBackground) {
        setVisibility(View.VISIBLE);
        img.setBackgroundResource(imgBackground);
        img.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(msg)) {
            tv.setText(R.string.baselib_error_view_click_to_refresh);
        } else {
            tv.setText(msg);
        }
        clickEnable = true;
        this.setClickable(clickEnable);
    }

    /**
     * Get current error type.
     */
    public int getCurErrorType() {
        // Returns the last code passed to setErrorType, including HIDE_LAYOUT and unknown values.
        // showCustomEmpty does not change it.
        return mErrorType;
    }
}
