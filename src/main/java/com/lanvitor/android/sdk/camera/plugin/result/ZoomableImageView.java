package com.lanvitor.android.sdk.camera.plugin.result;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image of the recognised card that the user can pinch to zoom (between 1x and 4x).
 */
public class ZoomableImageView extends AppCompatImageView {
    private final ScaleGestureDetector mScaleDetector;
    /**
     * The current zoom relative to the starting image matrix, always kept between 1 and 4.
     */
    private float mScale = 1f;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total scale, then applies only the ratio. For example, at 3.5 a
                // factor of 1.5 clamps to 4, so the matrix scales by 4 / 3.5.
                float scale = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor()));
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(scale / mScale, scale / mScale, detector.getFocusX(), detector.getFocusY());
                mScale = scale;
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Consumes every touch so that the detector keeps receiving the whole gesture.
        return true;
    }
}
