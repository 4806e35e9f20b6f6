/*
 * Base for drawables placed in a grid cell, where callers give the cell's top-left corner and
 * size, which subclasses use when drawing.
 */
package com.lanvitor.datepicker.drawable;

import android.graphics.drawable.Drawable;

public abstract class CustomDrawable extends Drawable {

    public void setPosition(int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
    }

    protected int startX;
    protected int startY;
    protected int mCellSize;

    public abstract void setCellSize(int cellSize);
}
