/*
 * Fills a white, antialiased shape sized to the whole display rather than to the drawable's
 * bounds: a rectangle whose top edge is a quadratic curve dipping down between the two top
 * corners. Alpha and color filter are applied to the shared paint.
 */
package com.lanvitor.android.sdk.splash.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

public class IconDrawable extends Drawable {

    private int mWidth,mHeight;
    private Context mContext;
    private Path mPath;

    private Paint mPaint;
    public IconDrawable(Context mContext) {
        this.mContext = mContext;

        // 通过WindowsManager获得设备的宽高
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        manager.getDefaultDisplay().getSize(outSize);
        mWidth = outSize.x;
        mHeight = outSize.y;

        mPath = new Path();

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

    }

    @Override
    public void draw(Canvas canvas) {
        // 外形
        mPath.moveTo(0,0);
        // The control point is at half the width and a twentieth of the height; on a 1080 by 1920
        // display it is (540, 96), and the curve's lowest point is half that depth, y = 48.
        mPath.quadTo(mWidth / 2, mHeight / 20, mWidth, 0);
        mPath.lineTo(mWidth, mHeight);
        mPath.lineTo(0, mHeight);
        mPath.close();
        canvas.drawPath(mPath,mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
