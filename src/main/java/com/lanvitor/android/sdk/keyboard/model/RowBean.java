package com.lanvitor.android.sdk.keyboard.model;

/**
 * One keyboard row: its number of keys, whether the row is centred, and whether its keys keep the standard key
 * width (unDevide) instead of sharing the row's width evenly.
 */
public class RowBean {
    /**
     * Fields are final; a row cannot change once built.
     */
    private final int column;
    private final boolean center;
    private final boolean unDevide;

    /**
     * Neither centred nor keeping the standard width: the keys share the row width evenly.
     */
    public RowBean(int column) {
        this(column, false, false);
    }

    public RowBean(int column, boolean center, boolean unDevide) {
        this.column = column;
        this.center = center;
        this.unDevide = unDevide;
    }

    public int getColumn() {
        return column;
    }

    public boolean isCenter() {
        return center;
    }

    public boolean isUnDevide() {
        return unDevide;
    }
}
