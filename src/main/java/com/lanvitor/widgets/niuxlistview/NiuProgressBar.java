/*
 * Draws a bitmap icon scaled to the view bounds, either with a clockwise arc over it showing a
 * 0–100 progress value or rotated about its center. setMode switches the two modes; rotating mode
 * starts a Timer whose background thread advances mDegree, which onDraw reads. onDraw requests
 * another draw after every frame, so the view redraws continuously. Attaching restarts the timer
 * and detaching stops it.
 */
package com.lanvitor.widgets.niuxlistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 牛头进度条
 */
public class NiuProgressBar extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress = 0;//专用于mode=progressing的时候
    private int mDegree = -90;//专用于mode=rotating的时候
    /**
     * setMode returns early when the mode is unchanged, so starting at rotating would never create
     * the timer.
     */
    private int mMode = MODE_PROGRESSING;//这个变量不要初始化为mode=rotating
    private Timer mTimer;

    private Bitmap niu;

    public static final int MODE_PROGRESSING = 1;
    public static final int MODE_ROTATING = 2;

    public NiuProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        niu = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_refresh_icon)).getBitmap();
        mPaint.setColor(context.getResources().getColor(R.color.niuprogressbar_styled_color));
        mPaint.setStrokeWidth(3f);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public NiuProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiuProgressBar(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (mMode) {
            case MODE_PROGRESSING:
                canvas.drawBitmap(niu, null, new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), mPaint);
                // The stroke is centered on the oval edge, so insetting by half its width keeps
                // the whole arc inside the view.
                float inset = mPaint.getStrokeWidth() / 2f;
                // Sweep is mProgress*360/100 from -90 (top), e.g. progress 25 sweeps 90 degrees to
                // the right-hand side.
                canvas.drawArc(new RectF(inset, inset, getMeasuredWidth() - inset, getMeasuredHeight() - inset),
                        -90, mProgress * 360 / 100f, false, mPaint);
                break;
            case MODE_ROTATING:
                canvas.save();
                canvas.rotate(mDegree, getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
                canvas.drawBitmap(niu, null, new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), mPaint);
                canvas.restore();
                break;
            default:
                break;
        }
        // This keeps frames coming so timer changes to mDegree appear; setProgress itself never
        // invalidates and relies on this loop.
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the timer; resetting the mode first stops setMode's equality check
        // from skipping the restart.
        if (mMode == MODE_ROTATING && mTimer == null) {
            mMode = MODE_PROGRESSING;
            setMode(MODE_ROTATING);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer thread while the view is off-window.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // Clamps to 0–100, e.g. 150 becomes 100 and -5 becomes 0.
        if (progress < 0) mProgress = 0;
        else if (progress > 100) mProgress = 100;
        else mProgress = progress;
    }

    /**
     * 设置模式,目前有两种,MODE_PROGRESSING & MODE_ROTATING
     */
    public void setMode(int mode) {
        if (mode != MODE_PROGRESSING && mode != MODE_ROTATING)
            throw new RuntimeException("the mode of NiuProgressBar can not be " + mode);
        // Repeat calls with the current mode keep the running timer and angle.
        if (mode == mMode) return;
        mMode = mode;
        if (MODE_ROTATING == mMode) {
            if (mTimer == null) {
                mDegree = -90;
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // 18 degrees per 50 ms tick gives one full turn per second.
                        mDegree = (mDegree + 18) % 360;
                    }
                }, 0, 50);
            }
        } else {
            // Leaving rotating mode stops the timer; mDegree keeps its last value until the next
            // start resets it.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }
}
