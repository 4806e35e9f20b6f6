package com.lanvitor.fengche.lib.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Vertical bar of index letters beside a list. Touching or dragging over it reports the letter
 * under the finger to the filter, which scrolls the list.
 */
public class BaseIndexBar extends View {

    private final List<Character> mSections = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IIndexBarFilter mFilter;

    public BaseIndexBar(Context context) {
        this(context, null);
    }

    public BaseIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.base_fc_c4));
        mPaint.setTextSize(DisplayUtils.dp2Px(context, 11));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The letters shown are the map's keys, in order; the positions stay with the caller.
     */
    public void setSections(Map<Character, Integer> sections) {
        // Only the keys are copied; later changes to the map are not seen.
        mSections.clear();
        mSections.addAll(sections.keySet());
        // Sorted by char value, so the drawn order need not follow the map's order.
        Collections.sort(mSections);
        invalidate();
    }

    public void setIndexBarFilter(IIndexBarFilter filter) {
        mFilter = filter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSections.isEmpty()) {
            return;
        }
        // Each letter gets an equal slice of the height, e.g. 26 letters in 520 px gives 20 px
        // each.
        float cell = getHeight() / (float) mSections.size();
        for (int i = 0; i < mSections.size(); i++) {
            // Baseline at the cell centre plus half the text size, an approximate vertical
            // centring.
            canvas.drawText(String.valueOf(mSections.get(i)), getWidth() / 2f,
                    cell * i + cell / 2 + mPaint.getTextSize() / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no letters or no height there is no cell to map the touch to.
        if (mSections.isEmpty() || getHeight() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Maps the touch y to a cell, e.g. y 130 of 520 px with 26 letters gives 6.
            int position = (int) (event.getY() / getHeight() * mSections.size());
            // Clamped, since a drag can leave the bar above or below.
            position = Math.max(0, Math.min(mSections.size() - 1, position));
            if (mFilter != null) {
                mFilter.filterList(event.getY(), position, mSections.get(position));
            }
        }
        // Consumes the whole gesture so the moves keep coming; UP and CANCEL report nothing.
        return true;
    }

    public interface IIndexBarFilter {
        void filterList(float y, int position, char letter);
    }
}
