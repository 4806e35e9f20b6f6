/*
 * A full-screen popup offering a fixed set of bill-type filters. The constructor inflates an outer
 * dropdown shell, places the filter layout in its container, and initView binds each TextView of
 * two rows, in order, to an Option whose code runs from "0" to "8" and is kept as the view's tag.
 * A tap on the backdrop only closes the window. A tap on an option marks it selected, clears the
 * others, closes the window and hands its Option to the select listener.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.model.Option;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义popupwindow
 */
public class BillFilterPopWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Our pop window ui view
     */
    private ViewGroup ll_panel;
    /**
     * PopupWindow 的内容视图
     */
    private View thisView;
    /**
     * 上下文
     */
    private Context mContext;

    private OnSelectListener mOnSelectListener;

    private OnDismissListener mOnDismissListener;

    /**
     * Children of ll_above followed by those of ll_below; index i here matches option i in
     * billOptions.
     */
    List<TextView> tvsAll;

    private Option[] billOptions;

    public BillFilterPopWindow(Context context) {
        super(context);

        mContext = context;
        // 设置窗口的宽和高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置透明背景
        this.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.bg_transparent));

        // false表示pop不获得焦点
        this.setFocusable(false);

        // true表示pop获得触摸响应
        this.setTouchable(true);

        // false表示pop之外的区域都不可触摸
        this.setOutsideTouchable(false);

        setAnimationStyle(R.style.DropDownAnimationForPopupWindow);

        // 实例化内容视图
        View rootview = createView();

        // 设置PopupWindow的View
        this.setContentView(rootview);
        ll_panel = (ViewGroup) rootview.findViewById(R.id.container);

        // The outer layout fills the screen, so a tap outside the filter panel lands here and
        // closes the window.
        rootview.findViewById(R.id.window_layout).setOnClickListener(this);

        thisView = LayoutInflater.from(mContext).inflate(R.layout.walletsdk_view_bill_filter, null);
        ll_panel.addView(thisView);

        initView();
    }

    private void initView() {

        LinearLayout ll_above = (LinearLayout) thisView.findViewById(R.id.ll_above);
        LinearLayout ll_below = (LinearLayout) thisView.findViewById(R.id.ll_below);

        // Every child of both rows is cast to TextView, so the rows may hold only TextViews.
        List<TextView> views = getViews(ll_above);
        List<TextView> view2 = getViews(ll_below);

        views.addAll(view2);

        tvsAll = views;

        List<Option> optionList = new ArrayList<>();

        Option option = new Option("全部", "0");
        optionList.add(option);
        option = new Option("成功", "1");
        optionList.add(option);
        option = new Option("处理中", "2");
        optionList.add(option);
        option = new Option("充值", "3");
        optionList.add(option);
        option = new Option("支付", "4");
        optionList.add(option);
        option = new Option("收款", "5");
        optionList.add(option);
        option = new Option("转出", "6");
        optionList.add(option);
        option = new Option("退款", "7");
        optionList.add(option);
        option = new Option("佣金", "8");
        optionList.add(option);

        billOptions = optionList.toArray(new Option[optionList.size()]);

        // The loop runs over the views, so the first view gets code "0", the second "1", and so on
        // in row order.
        for (int i = 0; i < tvsAll.size(); i++) {
            tvsAll.get(i).setText(billOptions[i].getLabel());
            tvsAll.get(i).setTag(billOptions[i]);
            tvsAll.get(i).setOnClickListener(this);
        }
    }

    /**
     * 实例化 PopupWindow 的视图
     *
     * @return 视图的View
     */
    protected View createView() {
        return LayoutInflater.from(mContext).inflate(R.layout.walletsdk_view_simple_text_select_dropdown_window, null);
    }

    /**
     * Positions at or past the view count are ignored; other views keep their selected state.
     */
    public void setDefaultSelect(int position) {

        if (position >= tvsAll.size())
            return;

        tvsAll.get(position).setSelected(true);
    }

    @Override
    public void onClick(final View v) {
        // Repeat taps that CommonUtils counts as a fast double click are dropped.
        if (CommonUtils.isFastDoubleClick(v)) {
            return;
        }
        int id = v.getId();
        if (v.getId() == R.id.window_layout) {
            cancleWindow();
        } else {
            // Matching is by view id, so each option view needs its own id; the loop goes on after
            // a match so the views after it are also deselected.
            for (TextView textView : tvsAll) {
                if (id != textView.getId()) {
                    textView.setSelected(false);
                } else {
                    textView.setSelected(true);
                    // The window closes, and its dismiss listener runs, before the select listener
                    // gets the Option.
                    cancleWindow();
                    if (mOnSelectListener != null) {
                        mOnSelectListener.onSelect((Option) textView.getTag());
                    }
                }
            }

        }

    }

    /**
     * 取消window
     */
    public void cancleWindow() {
        // Only this method notifies the OnDismissListener declared here; a direct call to
        // dismiss() does not.
        dismiss();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    private List<TextView> getViews(LinearLayout layout) {
        List<TextView> list = new ArrayList<TextView>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            list.add((TextView) layout.getChildAt(i));
        }
        return list;
    }

    public interface OnSelectListener {
        void onSelect(Option model);
    }

    public void setOnSelectListener(OnSelectListener l) {
        mOnSelectListener = l;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public void setOnDismissListener(OnDismissListener l) {
        mOnDismissListener = l;
    }
}
