/*
 * A FrameLayout holding one mask view, which paints the area around that view with a single color
 * and leaves the mask's own rectangle unpainted. The color stays transparent until addMaskView
 * sets it, and removeAllViews resets it. getMaskViewRect reports the mask's bounds, or the whole
 * view when there is no mask.
 */
package com.lanvitor.android.sdk.camera.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CameraMaskView extends FrameLayout {
    private Paint mPaint;
    private View mImgMask;

    public CameraMaskView(Context context) {
        this(context,null);
    }

    public CameraMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        mPaint = new Paint();
        // FrameLayout skips onDraw by default; without this, the surround would never be painted.
        setWillNotDraw(false);
        mPaint.setColor(Color.TRANSPARENT);
    }

    public void addMaskView(View imgMask){
        // Color 0 is fully transparent, so the mask is added with no visible surround.
        addMaskView(imgMask,0);
    }

    /**
     * 添加maskView，并设置其周围遮罩的颜色
     */
    public void addMaskView(View imgMask, int color){
        this.mImgMask = imgMask;
        mPaint.setColor(color);
        addView(imgMask);
    }

    public Rect getMaskViewRect(){
        if(mImgMask == null){
            return new Rect(0,0,getWidth(),getHeight());
        }
        // Only left is clamped to 0; top, right and bottom are taken as laid out.
        return new Rect(mImgMask.getLeft()>=0?mImgMask.getLeft():0,mImgMask.getTop(),
                mImgMask.getRight(),mImgMask.getBottom());
    }

    @Override
    public void removeAllViews() {
        mPaint.setColor(Color.TRANSPARENT);
        super.removeAllViews();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = 0,top = 0,w = 0,h = 0;
        if(mImgMask!=null){
            left = mImgMask.getLeft();
            top = mImgMask.getTop();
            h = mImgMask.getHeight();
            w = mImgMask.getWidth();
        }
        int my = getHeight();

        // Four bands are drawn: above, below, left of and right of the mask. Their width is
        // left*2+w, which mirrors the left margin on the right; for left 40 and w 400, the bands
        // span 0 to 480.
        canvas.drawRect(0,0,left*2+w,top,mPaint);
        canvas.drawRect(0,top+h,left*2+w,my,mPaint);
        canvas.drawRect(0,top,left,top+h,mPaint);
        canvas.drawRect(left+w,top,left*2+w,top+h,mPaint);
    }

}
