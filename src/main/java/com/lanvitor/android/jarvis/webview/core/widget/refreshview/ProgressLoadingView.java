/*
 * Draws a small spinning loading ring as one arc stroked with a grey diagonal gradient. onDraw
 * only renders the current startAngle and sweepAngle fields, and the view sizes itself to fit the
 * ring plus padding. A repeating ValueAnimator moves those fields each frame, turning the arc
 * while its length grows, holds and then shrinks. startAnimator attaches the frame listener, and
 * stopAnimator detaches it and leaves a still 300-degree arc.
 */
package com.lanvitor.android.jarvis.webview.core.widget.refreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.lanvitor.android.jarvis.webview.util.LogUtil;

public class ProgressLoadingView extends View {

    // 进度条渐变的颜色
    private static final int PROGRESS_START_COLOR = Color.parseColor("#bfbfbf");
    private static final int PROGRESS_END_COLOR = Color.parseColor("#cdcdcd");
    private int mProgressStartColor = PROGRESS_START_COLOR;
    private int mProgressEndColor = PROGRESS_END_COLOR;

    /**
     * Degrees as Canvas.drawArc reads them: 0 is three o'clock and angles grow clockwise. These
     * are the still pose shown before animating, the same one stopAnimator restores.
     */
    private int startAngle = -30;
    private int sweepAngle = 300;

    /**
     * 进度条绘制区域
     */
    private RectF mRectF;
    /**
     * 进度条宽度
     */
    private int mProgressWidth;
    /**
     * 进度条半径
     */
    private int mRadius;

    private static final int PROGRESS_WIDTH = 2;
    private static final int RADIUS = 6;

    private Paint progressPaint;
    private ValueAnimator mAnimator;
    private static final int INIT_ANGLE = 300;
    private static final int END_ANGLE = 720;
    private static final int MIN_ANGLE = 5;
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener;

    public ProgressLoadingView(Context context) {
        this(context, null);
    }

    public ProgressLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Pixel sizes must exist before setPaint and the rect, which read them; at density 2 they
        // are 4px and 12px.
        mProgressWidth = dp2px(PROGRESS_WIDTH);
        mRadius = dp2px(RADIUS);

        setPaint();
        initAnimator();

        // Inset by half the stroke so the centred stroke stays inside the measured area; with 4px
        // stroke and 12px radius it spans 2 to 26 on both axes.
        mRectF = new RectF(mProgressWidth / 2, mProgressWidth / 2, mProgressWidth / 2 + (2 * mRadius), mProgressWidth / 2 + (2 * mRadius));

    }

    private void setPaint() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(mProgressWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        LinearGradient UploadLinearGradient = new LinearGradient(0, 0, 2 * mRadius, 2 * mRadius, mProgressStartColor, mProgressEndColor, Shader.TileMode.CLAMP);
        progressPaint.setShader(UploadLinearGradient);
    }

    private void initAnimator () {
        mAnimator = new ValueAnimator();
        // One cycle counts 0 to 720 (two turns) in 2.5 s and restarts forever; decelerate makes
        // the arc race first and slow near the end.
        mAnimator = ValueAnimator.ofInt(0, END_ANGLE);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setDuration(2500);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setInterpolator(new DecelerateInterpolator());

        mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The minus 90 makes value 0 start the arc at twelve o'clock.
                startAngle = value - 90;
                // Sweep has three phases: it follows the value up to 300 with a floor of 5, holds
                // at 300 until value 420, then shrinks as 720 minus value. For example, value 600
                // gives start 510 and sweep 120.
                if (value < INIT_ANGLE) {
                    if (value < MIN_ANGLE) {
                        sweepAngle = MIN_ANGLE;
                    } else {
                        sweepAngle =  value;
                    }
                } else if (value >= INIT_ANGLE && value < 420) {
                    sweepAngle = INIT_ANGLE;
                } else if (value >= 420) {
                    // This reads the previous frame's sweep, so once the shrinking arc is at 5 or
                    // less it stays at 5 until the cycle restarts.
                    if (sweepAngle > MIN_ANGLE) {
                        sweepAngle = END_ANGLE - value;
                    } else {
                        sweepAngle = MIN_ANGLE;
                    }

                }
                LogUtil.instance().d("loading", "start:" + startAngle +  " value:" + value);
                invalidate();
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored: each side is exactly stroke plus diameter plus padding,
        // e.g. 4 + 24 = 28px at density 2 with no padding.
        super.onMeasure(MeasureSpec.makeMeasureSpec(getPaddingLeft() + mProgressWidth + (2 * mRadius) + getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getPaddingTop() + mProgressWidth + (2 * mRadius) + getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawArc(mRectF, startAngle, sweepAngle, false, progressPaint);
        canvas.restore();
    }

    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void startAnimator() {
        mAnimator.addUpdateListener(mAnimatorUpdateListener);
        mAnimator.start();
    }

    public void stopAnimator() {
        // Listeners are removed before end() because end() jumps to the final value and notifies
        // listeners, which would overwrite this reset pose.
        sweepAngle = INIT_ANGLE;
        startAngle = -30;
        invalidate();
        mAnimator.removeAllUpdateListeners();
        mAnimator.end();
    }
}
