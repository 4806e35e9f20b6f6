/*
 * Clickable span that draws its text in one fixed colour with no underline; subclasses supply the
 * onClick behaviour.
 */
package com.lanvitor.sysmsglib.adapter.itemtype.TipType;

import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class TipClickableSpan extends ClickableSpan {
    private final int mColor;

    public TipClickableSpan(@ColorInt int color) {
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        // Turns off the underline that ClickableSpan draws by default.
        ds.setUnderlineText(false);
    }
}
