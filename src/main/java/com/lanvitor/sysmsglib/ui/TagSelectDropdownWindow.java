/*
 * A full-screen popup that shows options as a grid of equal-width tags, NUM_PER_LINE to a row. The
 * last row is padded with empty cells. The first option starts selected. Touching a different tag
 * moves the highlight, reports that tag's label and value to the listener and dismisses the popup.
 * Tapping the background also dismisses it. After building the grid and after each show, every
 * tag's text is set to the smallest size among them.
 */
package com.lanvitor.sysmsglib.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.sysmsglib.R;

import java.util.ArrayList;
import java.util.List;

public class TagSelectDropdownWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener {

    /**
     * Number of cells in each row. It must be above zero, because initTags takes the modulo by it.
     */
    private final int NUM_PER_LINE;

    private Activity activity;

    private LinearLayout ll_tags;

    private List<Option> options;

    /**
     * The TextView of each tag, in option order. Each carries its Option as a view tag and is used
     * for selection and size unification.
     */
    private List<View> itemViews = new ArrayList<>();

    /**
     * The selected option. Options are matched by label, so two options with the same label count
     * as the same.
     */
    private Option curOption = null;


    public TagSelectDropdownWindow(Activity activity, List<Option> options, int itemNumPerLine) {
        this.activity = activity;
        this.options = options;
        this.NUM_PER_LINE = itemNumPerLine;
        // options must not be null, because initTags reads its size. An empty list gives no rows
        // and no selection.
        if(options!=null&&options.size()>0){
            curOption = options.get(0);
        }
        initView();
    }

    protected void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.msgsdk_layout_filter_window, null);
        setContentView(view);

        ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
        // The root layout fills the window, so a tap outside the tags closes the popup.
        view.findViewById(R.id.window_layout).setOnClickListener(this);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        //设置弹窗外可点击
        setBackgroundDrawable(activity.getResources().getDrawable(R.color.msgsdk_bg_transparent));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        //设置弹窗动画
        setAnimationStyle(R.style.msgsdk_DropDownAnimationForPopupWindow);

        initTags();
    }

    protected void initTags(){
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        rowLayoutParams.weight = 1f;
        LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        cellLayoutParams.weight = 1f;

        // This counts cells, not lines. It is rounded up to a multiple of NUM_PER_LINE. For
        // example, 5 options with 3 per line give 6 cells, which is 2 rows with one empty cell.
        int lineNum = options.size();
        if(lineNum % NUM_PER_LINE !=0 ){
            lineNum += NUM_PER_LINE - lineNum%NUM_PER_LINE;
        }
        LinearLayout rowLayout = null;
        for(int i = 0;i < lineNum;i++){
            // A new row starts at the first cell and after each completed row.
            if(rowLayout == null){
                rowLayout = new LinearLayout(activity);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                ll_tags.addView(rowLayout,rowLayoutParams);
            }

            if(i < options.size()){
                TagView tagView = new TagView(activity,options.get(i));
                rowLayout.addView(tagView.getCompleteView(),cellLayoutParams);
                // The Option is stored on the view so onTouch can tell which tag was pressed.
                tagView.getEffectView().setTag(options.get(i));
                tagView.getEffectView().setOnTouchListener(this);
                tagView.getEffectView().postInvalidate();
                itemViews.add(tagView.getEffectView());
            }else{
                // The empty cell takes the same weight, so the tags in the last row keep the same
                // width as those above.
                LinearLayout emptyLayout = new LinearLayout(activity);
                rowLayout.addView(emptyLayout,cellLayoutParams);
            }

            // The row is closed after its last column, so the next cell opens a new row.
            if(i % NUM_PER_LINE == (NUM_PER_LINE-1)){
                rowLayout = null;
            }
        }

        if(itemViews.size() > 0){
            // This matches curOption, which is also the first option.
            itemViews.get(0).setSelected(true);
        }

        // The Handler uses the looper of the thread that built the window and repeats the size
        // unification 100 ms after construction.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unifyTextSize();
            }
        }, 100);
    }



    @Override
    public void showAsDropDown(View anchor) {
        //适配 android 7.0
        if (Build.VERSION.SDK_INT < 24) {
            super.showAsDropDown(anchor);
        } else {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
            super.showAsDropDown(anchor);
        }

        // Sizes may have changed by showing time, so they are unified again.
        unifyTextSize();
    }

    public void unifyTextSize(){
        //统一字体大小
        float minTxtSize = 9999f;
        for(View tv : itemViews){
            float size = ((TextView)tv).getTextSize();
            if(size < minTxtSize){
                minTxtSize = size;
            }
        }
        for(View tv : itemViews){
            ((TextView)tv).setTextSize(TypedValue.COMPLEX_UNIT_PX,minTxtSize);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.window_layout) {
            dismiss();
        }
    }

    public static class Option{
        public String label;
        public String value;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touching the tag that is already selected returns false, so the event is not consumed
        // and nothing changes.
        Option viewTag = (Option) view.getTag();
        if(viewTag != null && curOption != null && viewTag.label.equals(curOption.label)){
            return false;
        }

        // On press, the touched tag is highlighted and the highlight is removed from the tag whose
        // label matches curOption.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            view.setSelected(true);
            for(View iv : itemViews){
                Option optionTag = (Option) iv.getTag();
                if(optionTag == null || curOption == null || !(optionTag.label.equals(curOption.label))){
                    continue;
                }

                iv.setSelected(false);
                break;
            }
        }else if(MotionEvent.ACTION_UP == event.getAction()){
            view.setSelected(true);
            Option option = (Option) view.getTag();
            if(option != null && onSelectListener!=null){
                onSelectListener.onSeclect(option.label,option.value);
            }
            curOption = option;

            dismiss();
        }

        // Returning true on ACTION_DOWN is what makes the view receive the matching ACTION_UP.
        return true;
    }

    private OnSelectListener onSelectListener;


    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public interface OnSelectListener {
        /**
         * Called once for each completed selection, with the chosen option's label and value.
         */
        void onSeclect(String label,String value);
    }

}
