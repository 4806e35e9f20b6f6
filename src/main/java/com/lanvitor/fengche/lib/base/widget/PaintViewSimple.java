/*
 * Lets the user paint white strokes over an image loaded from a file. Touches build smoothed Paths
 * that are kept in a list. Each onDraw lazily scales the source image into an editable layer the
 * size of the view, shows that layer, and then paints every stored Path into it through mCanvas.
 * The bitmap returned by getEditBitmap therefore holds both the picture and the strokes. reset and
 * recycle clear the strokes and drop the layer, and after recycle the view draws nothing of its
 * own.
 */
package com.lanvitor.fengche.lib.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanvitor.fengche.lib.base.util.DisplayUtils;

import java.util.ArrayList;

/**
 * Describe: 在图片上涂抹的简单画板
 */

public class PaintViewSimple extends View {

    private Paint mPaint;

    private Bitmap srcBitmap; //原图

    private Bitmap editBitmap; //可编辑的图层
    private Canvas mCanvas;

    private float mLastX;
    private float mLastY;

    private ArrayList<Path> pathArrayList;  //记录所有的Path
    private Path currentPath;  //当前绘制的Path

    private final float DEFAULT_STROKE_WIDTH_IN_DP = 16f;
    /**
     * Field initializers run after View's constructor has stored the context, so getContext() is
     * already usable here; the 16dp width becomes pixels for the current screen density.
     */
    private final float DEFAULT_STROKE_WIDTH = DisplayUtils.dp2Px(getContext(), DEFAULT_STROKE_WIDTH_IN_DP);

    /**
     * Set only by recycle(); once true, onDraw no longer touches the freed bitmaps or mCanvas.
     */
    private boolean isRecycled = false;

    public PaintViewSimple(Context context) {
        this(context, null);
    }

    public PaintViewSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathArrayList = new ArrayList<>();
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.WHITE); //默认涂抹颜色为白色
        mPaint.setStyle(Paint.Style.STROKE);
        // SRC_OVER blends strokes normally; reset() swaps in CLEAR for a moment and must put this
        // mode back.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        mCanvas = new Canvas();
    }

    public void setSrcBitmap(String filePath) { //设置Bitmap
        Bitmap decoded = BitmapFactory.decodeFile(filePath);
        // decodeFile returns null for an unreadable file, which leaves srcBitmap null so that
        // onDraw draws nothing; otherwise the decode is copied as a mutable ARGB_8888 bitmap.
        srcBitmap = decoded == null ? null : decoded.copy(Bitmap.Config.ARGB_8888, true);
        // Dropping the layer makes the next onDraw rebuild it from the new image; Paths already in
        // the list are not cleared and get painted onto the new layer.
        editBitmap = null;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (isRecycled) {
            super.onDraw(canvas);
            return;
        }
        if (srcBitmap == null) {
            return;
        }

        // The layer is built here rather than in setSrcBitmap because getWidth()/getHeight() are
        // only meaningful after layout; the source is stretched to the view size, ignoring aspect
        // ratio.
        if (editBitmap == null) {
            editBitmap = Bitmap.createScaledBitmap(srcBitmap, getWidth(), getHeight(), true);
            mCanvas.setBitmap(editBitmap);
        }

        //绘制原图
        canvas.drawBitmap(editBitmap, 0, 0, mPaint);
        //画线
        drawPaths();
    }

    /**
     * Paths are rasterized into editBitmap through mCanvas, not onto the screen canvas, and every
     * stored Path is repainted on each call, so the strokes live in the layer's pixels.
     */
    private void drawPaths() {
        for (Path path : pathArrayList) {
            mCanvas.drawPath(path, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                // Each finger-down starts a new Path and stores it at once, so even a tap with no
                // movement counts toward isEdited().
                currentPath = new Path();
                currentPath.moveTo(mLastX, mLastY);
                pathArrayList.add(currentPath);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentPath = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Example: last point (10,10) and event (16,12) give dx 6 > 4, so a quad curve is
                // added with control (13,11) ending at (16,12); smaller jitter is ignored, and
                // mLastX/Y stay put until the threshold is crossed.
                float dx = Math.abs(x - mLastX);
                float dy = Math.abs(y - mLastY);
                //移动超过4像素才记录，用二次贝塞尔曲线平滑连接
                if (dx > 4 || dy > 4) {
                    float cx = (mLastX + x) / 2;
                    float cy = (mLastY + y) / 2;
                    currentPath.quadTo(cx, cy, x, y);
                    mLastX = x;
                    mLastY = y;
                }
                break;
        }
        // Every event, including DOWN and UP, redraws; returning true keeps the MOVE and UP events
        // of the gesture coming to this view.
        invalidate();
        return true;
    }

    public Bitmap getEditBitmap() {
        return editBitmap;
    }

    /**
     * 删除涂鸦的内容
     */
    public void reset() {
        pathArrayList.clear();

        // CLEAR with drawPaint wipes every pixel of the current layer to transparent, and the mode
        // is restored before any further stroke.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCanvas.drawPaint(mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // The next onDraw builds a fresh layer from srcBitmap, so the picture comes back without
        // strokes.
        editBitmap = null;
        invalidate();
    }

    public boolean isEdited(){
        // A file that did not decode leaves no layer, so there is nothing edited to save.
        return pathArrayList.size()>0 && editBitmap != null;
    }

    /**
     * 释放内存
     */
    public void recycle() {
        // Both bitmaps are checked for null and prior recycling, so calling recycle twice does
        // nothing more.
        if (editBitmap != null && !editBitmap.isRecycled()) {
            editBitmap.recycle();
            editBitmap = null;
        }
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
            srcBitmap = null;
        }
        pathArrayList.clear();

        isRecycled = true;
        // Detaching the canvas keeps later draws from writing into the recycled bitmap.
        mCanvas.setBitmap(null);
        invalidate();
    }
}
