package com.lanvitor.sysmsglib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid inside a list row: it is as tall as all its cells, and leaves touches to the row.
 */
public class GridViewForScrollView_NoTouch extends GridView {

    public GridViewForScrollView_NoTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge height lets the grid lay out all rows rather than scroll; the shift
        // keeps the size within the 30 bits a measure spec leaves beside its mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false lets the list row take the touch, so a tap on a picture clicks the row.
        return false;
    }
}
