/*
 * An ImageView whose height follows from its measured width and a ratio equal to width divided by
 * height. The ratio comes from the fixedRatio attribute or the float constructor. A ratio of zero
 * or less keeps normal ImageView measuring.
 */
package com.lanvitor.sysmsglib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanvitor.sysmsglib.R;

/**
 * 宽固定，高度按比例缩放的自定义ImageView
 */
public class FixedRatioImageView extends ImageView {

    /**
     * -1 means no ratio. It is the default when the attribute is not set.
     */
    private float ratio = -1;

    public FixedRatioImageView(Context context) {
        this(context, null);
    }

    /**
     * The chained constructor has already read -1 from null attributes, so the ratio is set
     * afterwards.
     */
    public FixedRatioImageView(Context context, float ratio) {
        this(context);
        this.ratio = ratio;
    }

    public FixedRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioImageView);
        ratio = typedArray.getFloat(R.styleable.FixedRatioImageView_fixedRatio, -1);

        // The TypedArray must be recycled once the value has been read.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a width of 300 with ratio 1.5 forces an exact height of 200, whatever
        // height the parent offered.
        if (ratio > 0) {
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            //高度根据比例缩放
            int finalHeightSize = (int) (widthSize / ratio);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(finalHeightSize, View.MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
