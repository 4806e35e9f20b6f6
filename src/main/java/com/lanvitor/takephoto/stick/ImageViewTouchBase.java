package com.lanvitor.takephoto.stick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a picture through its own matrix, so that other views (stickers, rotation) can map between
 * screen and picture coordinates.
 */
public class ImageViewTouchBase extends AppCompatImageView {

    public enum DisplayType {
        /**
         * The picture at its own size.
         */
        NONE,
        /**
         * The picture scaled to fit the view and centred.
         */
        FIT_TO_SCREEN
    }

    private DisplayType mDisplayType = DisplayType.NONE;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type, so the matrix set in updateMatrix is the one drawn and the one read
        // back.
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType displayType) {
        mDisplayType = displayType;
        updateMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * The matrix from picture to view coordinates.
     */
    public Matrix getImageViewMatrix() {
        // A copy; changing it does not move the picture.
        return new Matrix(getImageMatrix());
    }

    /**
     * Where the picture lies in the view.
     */
    public RectF getBitmapRect() {
        if (getDrawable() == null) {
            // Null while no picture is set.
            return null;
        }
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        return rect;
    }

    /**
     * Recomputed whenever the picture, display type or size changes. NONE, no picture or a zero
     * size leaves the identity, with the picture at its own size at the top left. For example,
     * 2000x1000 in a 1000x1000 view scales by 0.5 and sits 250 down.
     */
    private void updateMatrix() {
        Matrix matrix = new Matrix();
        if (getDrawable() != null && mDisplayType == DisplayType.FIT_TO_SCREEN && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }
}
