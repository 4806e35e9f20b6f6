/*
 * A TextView that sizes its text so that the widest line fits the available width. refitText
 * binary-searches a pixel size between minTextSize and maxTextSize, applies it and returns a
 * fitted width. It runs when the text changes, when the width changes, and during measuring when
 * the width is not fixed.
 */
package com.lanvitor.sysmsglib.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * 用于自适应大小的TextView
 */
public class AutoscaleTextView extends TextView {
    /**
     * Both limits start as sp values and are turned into pixels in the constructor. After that
     * they hold pixels.
     */
    private int minTextSize = 10;
    private int maxTextSize = 18;
    private Paint mTestPaint;

    public AutoscaleTextView(Context context) {
        this(context, null);
    }

    public AutoscaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoscaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources r = getResources();
        //转成 sp
        minTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize, r.getDisplayMetrics());
        // For example, with a scaled density of 2, the limits 10 and 18 become 20 and 36 px.
        maxTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxTextSize, r.getDisplayMetrics());

        mTestPaint = new Paint();
        mTestPaint.set(this.getPaint());

        // A text size set in XML or by style becomes the upper limit if it is above the minimum.
        // This way the view shrinks text but never grows it beyond its declared size.
        final int currentTextSize = (int) getTextSize();
        if (currentTextSize > minTextSize) {
            maxTextSize = currentTextSize;
        }
    }

    /**
     * 自适应大小
     *
     * @param text              需要自适应的文字
     * @param textViewWidth     TextView 宽度
     */
    private int refitText(String text, int textViewWidth) {
        // A width of zero or less means the view has not been laid out yet. It returns 0 and
        // leaves the text size unchanged.
        if (textViewWidth <= 0) {
            return 0;
        }
        // Only the width inside the padding is available to the glyphs.
        int targetWidth = textViewWidth - this.getPaddingLeft() - this.getPaddingRight();

        float hi = maxTextSize;
        float lo = minTextSize;
        final float threshold = 0.2f; // How close we have to be

        mTestPaint.set(this.getPaint());
        String actualText = text;
        // For multi-line text, only the widest non-empty line is fitted, measured with the view's
        // current paint.
        if (text.split("\n").length != 1) {
            float maxWidth = 0;
            for (String line : text.split("\n")) {
                if (line != null && line.length() > 0) {
                    float width = mTestPaint.measureText(line);
                    if (width > maxWidth) {
                        maxWidth = width;
                        actualText = line;
                    }
                }
            }
        }


        // Binary search: a midpoint that reaches targetWidth becomes the new upper bound,
        // otherwise the new lower bound. For example, with lo=20 and hi=36 it tries 28, then 24 or
        // 32, and stops once the two are within 0.2 px.
        while ((hi - lo) > threshold) {
            final float size = (hi + lo) / 2;
            mTestPaint.setTextSize(size);
            if (mTestPaint.measureText(actualText) >= targetWidth) {
                hi = size; // too big
            } else {
                lo = size; // too small
            }
        }
        // Use lo so that we undershoot rather than overshoot
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);

        // The returned width is measured at hi, which is a little above the applied size. It is
        // then capped at textViewWidth.
        mTestPaint.setTextSize(hi);

        int res = (int) (mTestPaint.measureText(actualText) + this.getPaddingLeft() + this.getPaddingRight());
        if (res > textViewWidth) {
            res = textViewWidth;
        }
        return res;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // Before the first layout getWidth() is 0, so this call does nothing until a width exists.
        refitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {//上一次宽度与本次修改后宽度不一致的时候，需要重新修正
        // Only a width change affects the fit, so changes in height alone are ignored.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mh = this.getMeasuredHeight();
        // The height from the normal measure is kept, and only the width is replaced.
        setMeasuredDimension(getMeasureWidth(widthMeasureSpec), mh);
    }

    private int getMeasureWidth(int spec) {
        int result = View.MeasureSpec.getSize(spec);

        int specMode = View.MeasureSpec.getMode(spec);
        // For EXACTLY the spec size is returned as it is. Otherwise refitText also sets the text
        // size as a side effect of measuring.
        if (specMode == MeasureSpec.EXACTLY) {
            return result;
        } else {
            int adjust = refitText(getText().toString(), result);
            if (specMode == View.MeasureSpec.AT_MOST) {
                // For AT_MOST the fitted width is used but never exceeds the limit. For
                // UNSPECIFIED the spec size is usually 0, so refitText returns 0 and the width
                // from super.onMeasure is used.
                result = Math.min(adjust, result);
            } else {
                result = adjust > 0 ? adjust : getMeasuredWidth();
            }
        }
        return result;
    }
}
