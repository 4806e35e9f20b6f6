package com.lanvitor.android.sdk.splash.widget.flickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that a Flicker makes blink.
 */
public class FlickerView extends TextView {

    /**
     * The blinking comes from a Flicker; this view adds nothing of its own.
     */
    public FlickerView(Context context) {
        super(context);
    }

    public FlickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
