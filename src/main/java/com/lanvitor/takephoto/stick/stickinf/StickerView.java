package com.lanvitor.takephoto.stick.stickinf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;

/**
 * Layer of stickers over a picture: a new sticker appears in the centre, and the user drags one
 * with a finger.
 */
public class StickerView extends View {
    /**
     * Insertion order is draw order, so a later sticker is drawn over earlier ones. Ids are never
     * reused, and clear does not reset mNextId.
     */
    private final LinkedHashMap<Integer, StickerItem> mBank = new LinkedHashMap<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int mNextId;
    private StickerItem mDragging;
    private float mLastX, mLastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addBitImage(Bitmap bitmap) {
        StickerItem item = new StickerItem(bitmap);
        // Before layout the size is 0, so a 100x100 sticker lands at (-50, -50); onSizeChanged
        // later moves it by half the new size.
        item.matrix.postTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        mBank.put(mNextId++, item);
        invalidate();
    }

    /**
     * The live map, not a copy. Changes made through it need invalidate to show.
     */
    public LinkedHashMap<Integer, StickerItem> getBank() {
        return mBank;
    }

    public void clear() {
        mBank.clear();
        invalidate();
    }

    /**
     * Keeps the stickers where they were relative to the centre, also for those added before the
     * view had its size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (StickerItem item : mBank.values()) {
            // Moves by half the change. A sticker at (-50, -50) in a view that grows from 0x0 to
            // 400x400 moves to (150, 150), centred.
            item.matrix.postTranslate((w - oldw) / 2f, (h - oldh) / 2f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : mBank.values()) {
            canvas.drawBitmap(item.bitmap, item.matrix, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = findSticker(event.getX(), event.getY());
                mLastX = event.getX();
                mLastY = event.getY();
                // Returning false when no sticker is hit lets the gesture go to the views below.
                // This view then gets no more events for that gesture.
                return mDragging != null;
            case MotionEvent.ACTION_MOVE:
                if (mDragging != null) {
                    mDragging.matrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    invalidate();
                }
                // With no sticker dragged this still consumes the move, but it only arrives when
                // the down was accepted.
                return true;
            default:
                // UP, CANCEL and every other action, a second finger's down included, end the
                // drag.
                mDragging = null;
                return true;
        }
    }

    /**
     * The topmost sticker under the point.
     */
    private StickerItem findSticker(float x, float y) {
        StickerItem found = null;
        // Goes through every sticker and keeps the last hit, because the last one drawn is the one
        // on top.
        for (StickerItem item : mBank.values()) {
            RectF rect = new RectF(0, 0, item.bitmap.getWidth(), item.bitmap.getHeight());
            // The hit area is the axis-aligned box around the mapped sticker, so a turned sticker
            // also answers at its corners.
            item.matrix.mapRect(rect);
            if (rect.contains(x, y)) {
                found = item;
            }
        }
        return found;
    }
}
