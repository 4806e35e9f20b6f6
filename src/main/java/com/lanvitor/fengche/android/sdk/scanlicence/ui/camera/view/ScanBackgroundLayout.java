package com.lanvitor.fengche.android.sdk.scanlicence.ui.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvitor.fengche.android.sdk.scanlicence.R;

/**
 * Overlay of the licence camera: dims everything outside a centred frame of a driving licence's
 * proportions and reports that frame when its take-photo button is tapped.
 */
public class ScanBackgroundLayout extends FrameLayout {

    /**
     * A driving licence is about 88 x 60 mm; the frame takes 85% of the width.
     */
    private static final float FRAME_WIDTH_RATIO = 0.85f;
    /**
     * This is about 0.68, e.g. a 1080 px wide view gives a 918 x 625 frame.
     */
    private static final float LICENCE_HEIGHT_RATIO = 60f / 88f;

    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TakePhotoListener mTakePhotoListener;

    public ScanBackgroundLayout(Context context) {
        this(context, null);
    }

    public ScanBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this line neither the dimming nor the frame
        // is drawn.
        setWillNotDraw(false);
        mDimPaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(4);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation. A layout without this button gets no take-photo
        // click.
        View takePhoto = findViewById(R.id.scan_take_photo_btn);
        if (takePhoto != null) {
            takePhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTakePhotoListener != null) {
                        // The sizes are read at tap time, so they match the current layout, not
                        // the first one.
                        mTakePhotoListener.onTakePhotoBtnClick(getWidth(), getHeight(), getCropWidth(),
                                getCropHeight(), getCropLeft(), getCropTop());
                    }
                }
            });
        }
    }

    public void setTakePhotoListener(TakePhotoListener listener) {
        mTakePhotoListener = listener;
    }

    private int getCropWidth() {
        return (int) (getWidth() * FRAME_WIDTH_RATIO);
    }

    private int getCropHeight() {
        return (int) (getCropWidth() * LICENCE_HEIGHT_RATIO);
    }

    private int getCropLeft() {
        return (getWidth() - getCropWidth()) / 2;
    }

    private int getCropTop() {
        return (getHeight() - getCropHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getCropLeft();
        int top = getCropTop();
        int right = left + getCropWidth();
        int bottom = top + getCropHeight();
        // These four rectangles dim the areas above, below, left and right of the frame, leaving
        // it undimmed.
        canvas.drawRect(0, 0, getWidth(), top, mDimPaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), mDimPaint);
        canvas.drawRect(0, top, left, bottom, mDimPaint);
        canvas.drawRect(right, top, getWidth(), bottom, mDimPaint);
        canvas.drawRect(left, top, right, bottom, mFramePaint);
    }

    public interface TakePhotoListener {
        /**
         * The overlay's size and the frame within it, in the overlay's pixels.
         */
        void onTakePhotoBtnClick(int width, int height, int cropWidth, int cropHeight, int left, int top);
    }
}
