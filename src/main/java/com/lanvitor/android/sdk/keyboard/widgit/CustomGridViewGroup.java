/*
 * Arranges key views in rows inside a keyboard, one row per RowBean, and gives each child an exact
 * pixel size and position. Spacing, item height and column width are held in pixels. The setters
 * convert dp values, and setRowConfigList derives the widest row's column count and the matching
 * default column width. onMeasure and onLayout walk the children with the same break rules, so
 * each child lands in the same row and column in both passes. setRowConfigList must run before the
 * first measure pass, because onMeasure reads the list's size without a null check.
 */
package com.lanvitor.android.sdk.keyboard.widgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanvitor.android.sdk.keyboard.model.RowBean;
import com.lanvitor.android.sdk.keyboard.util.ScreenUtil;

import java.util.List;

/**
 * keyboard容器布局
 */

public class CustomGridViewGroup extends ViewGroup {
    /**
     * Starts as a dp value. initData overwrites it with pixels, and the setters also store pixels,
     * so after construction it holds px.
     */
    private float mVerticalSpacing = 12;  //上下间隙
    private float mHorizontalSpacing = 5;  //水平间隙
    private int mChildHeight = 44;   //子布局高度高度

    private List<RowBean> mRowConfigList;
    private Context mContext;
    /**
     * Static, so every instance shares one column width, and the last instance to initialise,
     * configure or measure overwrites it for all of them; getMinItemWidth reads it back.
     */
    private static int mMaxColumnWidth;
    private final int DEFAULT_COLUMN = 10;
    /**
     * Widest row's column count, used as the divisor for the default column width; it stays 10
     * until a row list with a different maximum arrives.
     */
    private int mMaxColumn = DEFAULT_COLUMN;
    private int mScreenWidth;

    public CustomGridViewGroup(Context context) {
        super(context);
        mContext = context;
        initData();
    }

    public CustomGridViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
    }

    public CustomGridViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initData();
    }

    /**
     * Converts the dp defaults to pixels and derives a first column width from the screen width
     * minus a 10dp margin and nine gaps, split over ten columns; e.g. a 1080px screen at density 3
     * gives (1080 - 30 - 9*15)/10 = 91.
     */
    private void initData(){
        mVerticalSpacing = ScreenUtil.dip2px(mContext,mVerticalSpacing);
        mHorizontalSpacing = ScreenUtil.dip2px(mContext,mHorizontalSpacing);
        mChildHeight = ScreenUtil.dip2px(mContext,mChildHeight);
        mScreenWidth = ScreenUtil.getScreenWidth(mContext);
        mMaxColumnWidth = (int) ((mScreenWidth - ScreenUtil.dip2px(mContext, 10) - (mHorizontalSpacing * (DEFAULT_COLUMN - 1))) / mMaxColumn);
    }

    /**
     * Returns the shared default column width in pixels; KeyBoardView sizes its side keys from it.
     */
    public int getMinItemWidth(){
        return mMaxColumnWidth;
    }

    /**
     * Converts the spacing to px and recomputes the column width. When a row list is present it
     * first re-derives the widest row's column count, so unlike setRowConfigList it also adopts a
     * maximum of ten.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        mHorizontalSpacing = ScreenUtil.dip2px(mContext,horizontalSpacing);
        if (mRowConfigList == null) {
            mMaxColumnWidth = (int) ((mScreenWidth - ScreenUtil.dip2px(mContext, 10) - (mHorizontalSpacing * (mMaxColumn - 1))) / mMaxColumn);
        } else {
            //取到最大列数
            int max = 0;
            for (RowBean rowBean : mRowConfigList) {
                if (max < rowBean.getColumn()) {
                    max = rowBean.getColumn();
                }
            }
            mMaxColumn = max;
            mMaxColumnWidth = (int) ((mScreenWidth - ScreenUtil.dip2px(mContext, 10) - (mHorizontalSpacing * (max - 1))) / mMaxColumn);
        }
    }

    public void setVerticalSpacing(int verticalSpacing){
        mVerticalSpacing = ScreenUtil.dip2px(mContext,verticalSpacing);
    }

    public void setItemHeight(int height){
        mChildHeight = ScreenUtil.dip2px(mContext,height);
    }


    /**
     * Stores the rows. If the widest row has a positive column count other than ten, it adopts
     * that count and recomputes the width with the current spacing. A maximum of ten, or zero,
     * leaves the previous count and width in place.
     */
    public void setRowConfigList(List<RowBean> rowConfigList) {
        mRowConfigList = rowConfigList;
        //取到最大列数
        int max = 0;
        for(RowBean rowBean : rowConfigList){
            if(rowBean.getColumn() > max){
                max = rowBean.getColumn();
            }
        }
        //根据最大列数平分剩余宽度
        if(max > 0 && max != DEFAULT_COLUMN){
            mMaxColumn = max;
            mMaxColumnWidth = (int) ((mScreenWidth - ScreenUtil.dip2px(mContext, 10) - (mHorizontalSpacing * (max - 1))) / max);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a desired size of 0, resolveSize returns the spec's size for an EXACTLY spec and 0
        // otherwise; that value is the wrap boundary tested below.
        int widthSize = resolveSize(0, widthMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        mScreenWidth = ScreenUtil.getScreenWidth(mContext);
        // Recomputed on each pass from the real padding rather than the fixed 10dp margin used in
        // the setters, so the shared width follows the padding once measured.
        mMaxColumnWidth = (int) ((mScreenWidth - (mHorizontalSpacing * (mMaxColumn - 1)) - paddingLeft - paddingRight) / mMaxColumn);
        // Row 0's config applies from the first child; with no list, rowBean stays null and rows
        // hold up to ten children.
        RowBean rowBean = null;
        if(mRowConfigList!=null && mRowConfigList.size()>0){
            rowBean = mRowConfigList.get(0);
        }

        int width;
        int childCount = getChildCount();
        int left = paddingLeft;  //记录子布局左边距
        int column = 0;  //当前行创建的列数
        int row = 0; //当前第几行

        for(int i=0;i<childCount;i++){
            View childView = getChildAt(i);

            int height = mChildHeight;
            boolean needNewLine = false; //是否需要换到下一行
            // Each test uses the item count before this child is added; e.g. in a 7-column row the
            // eighth child sees column 7 and starts a new row.
            if ((left + mMaxColumnWidth + paddingRight > widthSize)  //宽度已经超出边界
                        || (rowBean != null && rowBean.getColumn() <= column) //或者该自然行已经达到配置值
                        || (rowBean == null && column >= DEFAULT_COLUMN)) { //或者没有行配置时已经达到默认列数
                needNewLine = true;
            }

            if(needNewLine){
                //换行，创建第一个
                left = paddingLeft;
                column = 1;
                row ++;
                // Past the last config entry, rowBean keeps the last row's settings for any
                // further rows.
                if(mRowConfigList!=null && mRowConfigList.size()>0 && row<mRowConfigList.size()){
                    rowBean = mRowConfigList.get(row);
                }
            }else{
                //不换行，列数加一
                column ++;
            }

            //measure
            if (rowBean != null && !rowBean.isUnDevide()) {
                // Divided rows split the full width evenly among their own columns: 1080px, 10
                // columns, 15px gaps and no padding give (1080 - 135)/10 = 94. Rows marked
                // undivided use the shared column width instead.
                width = (int) ((mScreenWidth - ((rowBean.getColumn() - 1) * mHorizontalSpacing) - paddingLeft - paddingRight) / rowBean.getColumn());
            }else{  //需要其他宽
                width = mMaxColumnWidth;
            }

            //居中
            if(rowBean==null || !rowBean.isCenter() || column!=1){
                //do nothing
            }else{
                // For the first item of a centred row, the row's span at the shared column width
                // plus its gaps is subtracted from the screen width, and half the rest becomes the
                // left edge; e.g. 1080 - 91*7 - 15*6 = 353, so left = 176.
                int totalWidth = mScreenWidth - (mMaxColumnWidth * rowBean.getColumn());
                if(rowBean.getColumn() >= 1){
                    totalWidth = (int)(totalWidth - (mHorizontalSpacing * (rowBean.getColumn()-1)));
                }
                left = totalWidth/2;
            }


            // Exact pixel sizes go into the child's own params so that measureChildren below turns
            // them into EXACTLY specs.
            ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            childView.setLayoutParams(layoutParams);
            left = (int)(left + width + mHorizontalSpacing);

        }

        //设置完子布局尺寸后再根据行列数测量
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        // The height is rows × (vertical gap + item height) plus padding, counted from the config
        // list rather than from the rows actually walked, then clamped by resolveSize.
        setMeasuredDimension(widthSize,resolveSize((int)(mRowConfigList.size()*mVerticalSpacing+mRowConfigList.size()*mChildHeight+paddingTop+paddingBottom), heightMeasureSpec));

    }

    /**
     * Repeats the measure walk over the final bounds, now advancing top by one item height plus
     * the vertical gap at each break and placing each child in its computed box.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int width = r - l;
        RowBean rowBean = null;
        if(mRowConfigList!=null && mRowConfigList.size()>0){
            rowBean = mRowConfigList.get(0);
        }
        // Starts at the shared width and afterwards holds the previous child's width, which is
        // what the overflow test checks before the next child is placed.
        int itemW = mMaxColumnWidth;
        int childCount = getChildCount();
        int left = paddingLeft;  //记录子布局左边距
        int top = paddingTop;  //记录子布局上边距
        int column = 0;  //当前行创建的列数
        int row = 0; //当前第几行
        for(int i=0;i<childCount;i++){
            View childView = getChildAt(i);
            int height1 = mChildHeight;
            boolean needNewLine = false; //是否需要换到下一行
            if ((left + itemW + paddingRight > width)  //宽度已经超出边界
                    || (rowBean != null && rowBean.getColumn() <= column) //或者该自然行已经达到配置值
                    || (rowBean == null && column >= DEFAULT_COLUMN)) { //或者没有行配置时已经达到默认列数
                needNewLine = true;
            }

            if(needNewLine){
                //换行，创建第一个
                top = (int)(top + height1 + mVerticalSpacing);
                left = paddingLeft;
                column = 1;
                row ++;
                if(mRowConfigList!=null && mRowConfigList.size()>0 && row<mRowConfigList.size()){
                    rowBean = mRowConfigList.get(row);
                }
            }else{
                //不换行，列数加一
                column ++;
            }

            if (rowBean != null && !rowBean.isUnDevide()) {
                itemW = (int) ((mScreenWidth - ((rowBean.getColumn() -1) * mHorizontalSpacing) - paddingLeft - paddingRight) / rowBean.getColumn());
            }else{
                itemW = mMaxColumnWidth;
            }

            //居中
            if(rowBean==null || !rowBean.isCenter() || column!=1){
                //do nothing
            }else{
                int totalWidth = mScreenWidth - (mMaxColumnWidth * rowBean.getColumn());
                if(rowBean.getColumn() >= 1){
                    totalWidth = (int)(totalWidth - (mHorizontalSpacing * (rowBean.getColumn()-1)));
                }
                left = totalWidth/2;
            }

            //layout
            childView.layout(left, top, left+itemW, top+height1);
            left = (int)(left + itemW + mHorizontalSpacing);
        }

    }

}
