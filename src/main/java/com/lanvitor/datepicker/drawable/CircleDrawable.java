/*
 * Draws a filled, anti-aliased circle centred in one square cell. The cell's top-left corner comes
 * from setPosition and the circle's radius is derived from the cell size in setCellSize. The
 * colour is MonthStyle.ENDS_COLOR, setAlpha and setColorFilter act on the same Paint, and the
 * intrinsic size reports the cell size.
 */
package com.lanvitor.datepicker.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;

import com.lanvitor.datepicker.MonthStyle;

public class CircleDrawable extends CustomDrawable {

    private Paint mPaint = new Paint();
    private int mRadius;

    public CircleDrawable() {
        mPaint.setColor(MonthStyle.ENDS_COLOR);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void setCellSize(int cellSize) {
        mCellSize = cellSize;
        // The integer steps run left to right, so a 107 cell gives 107/2=53, then 53*80=4240, then
        // 4240/107=39.
        mRadius = mCellSize / 2 * 80 / 107;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawCircle(startX + mCellSize / 2, startY + mCellSize / 2, mRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return mCellSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return mCellSize;
    }
}
