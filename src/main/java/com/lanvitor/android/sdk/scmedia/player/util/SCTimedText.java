/*
 * Holds a rectangle and a string given to the constructor and returns both unchanged through two
 * getters; nothing else changes them.
 */
package com.lanvitor.android.sdk.scmedia.player.util;

import android.graphics.Rect;

public final class SCTimedText {

    private Rect mTextBounds;
    private String mTextChars;

    public SCTimedText(Rect bounds, String text) {
        mTextBounds = bounds;
        mTextChars = text;
    }

    public Rect getBounds() {
        return mTextBounds;
    }

    public String getText() {
        return mTextChars;
    }
}
