/*
 * Spaces items in a horizontal RecyclerView row. The width left after four 60dp items and 28dp
 * margins on each side is split into three equal right-hand gaps. The constructor computes that
 * gap once, optionally shrinking it by how much the given extra labels are wider than their items,
 * and getItemOffsets applies it to every child.
 */
package com.lanvitor.android.sdk.pureshare;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * description: 分享底部分隔细节
 */
class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int mScreenWidth;
    private int mRightSpace;

    //依据最大拓展字长分配
    SpacesItemDecoration(Context activity) {
        // With no label list, extWidth stays 0, so the gap depends only on screen width and
        // density.
        this(activity, null);
    }

    SpacesItemDecoration(Context activity, List<String> extList) {
        Resources res = activity.getResources();
        TextPaint textPaint;
        int extWidth = 0;

        if (null != extList) {

            //算出拓展文字的总长度
            StringBuilder extListString = new StringBuilder();

            for (String extOption : extList) {
                extListString.append(extOption);
            }

            textPaint = new TextPaint();
            textPaint.setTextSize(getExtFontWidth(res));
            // All labels are joined and measured as one string at 13sp. The width reserved for
            // them is one 60dp item per label, and the difference can be negative.
            int extWidthFloat = Math.round(textPaint.measureText(extListString.toString()));
            // Example at density 3: two labels measuring 300px minus 2×180px gives -60, which
            // widens each gap by 20px.
            extWidth = extWidthFloat - getItem60w(res) * (extList.size());
        }

        DisplayMetrics timePointMetrics = res.getDisplayMetrics();
        mScreenWidth = timePointMetrics.widthPixels;

        // Example: a 1080px screen at density 3 gives (1080 − 4×180 − 168 − 0) / 3 = 64px. Integer
        // division drops any remainder.
        mRightSpace = (mScreenWidth - getItem60w(res) * 4 - getMargin28lr(res) - extWidth) / 3;

        // On narrow screens, such as 720px at density 3, the numerator is negative, so the gap is
        // clamped to 0.
        if (mRightSpace < 0) {
            mRightSpace = 0;
        }
    }

    /**
     * 左右各 28dp
     *
     * @param res
     * @return
     */
    private int getMargin28lr(Resources res) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, res.getDisplayMetrics()) * 2);
    }

    /**
     * 60w
     *
     * @param res
     * @return
     */
    private int getItem60w(Resources res) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, res.getDisplayMetrics()));
    }

    /**
     * 字体13相匹配的 宽度
     *
     * @param res
     * @return
     */
    private int getExtFontWidth(Resources res) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, res.getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = mRightSpace;
        // Only with at least four items does the last item lose its right gap. With fewer items,
        // the last one keeps it as well.
        int maxCount = parent.getLayoutManager().getItemCount();
        if (maxCount >= 4) {
            int pos = parent.getChildLayoutPosition(view);
            //去掉最右边的边距
            if (pos == maxCount - 1) {
                outRect.right = 0;
            }
        }
    }
}
