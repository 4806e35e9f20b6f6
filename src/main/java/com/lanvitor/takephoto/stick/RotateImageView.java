package com.lanvitor.takephoto.stick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the picture turned by the chosen angle, fitted in the view.
 */
public class RotateImageView extends View {
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;
    private float mAngle;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new picture always starts unturned.
     */
    public void addBit(Bitmap bitmap) {
        mBitmap = bitmap;
        mAngle = 0;
        invalidate();
    }

    public void rotateImage(int angle) {
        mAngle = angle;
        invalidate();
    }

    public float getRotateAngle() {
        return mAngle;
    }

    /**
     * The bounds of the picture turned by the angle, at the picture's own size.
     */
    public RectF getImageNewRect() {
        // Needs a bitmap; onDraw checks for null before calling this. A 200x100 picture at 90
        // degrees gives 100x200 bounds.
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setRotate(mAngle, rect.centerX(), rect.centerY());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        RectF bounds = getImageNewRect();
        // Fits the turned bounds, not the raw picture. A 400x400 view with those 100x200 bounds
        // gives min(4, 2) = 2.
        float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        Matrix matrix = new Matrix();
        // Each post step applies after the previous one: the picture's centre moves to the origin,
        // turns and scales there, then moves to the view's centre. Any other order turns or scales
        // about the wrong point.
        matrix.postTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
        matrix.postRotate(mAngle);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(mBitmap, matrix, mPaint);
    }
}
