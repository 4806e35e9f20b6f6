package com.fenvetix.cashier.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvetix.cashier.util.ResourceHelper;

/**
 * A full-width button under a thin line (layout fenvetix_btnwithtopline_comment). Clicks and the
 * enabled state are the button's.
 */
public class BtnWithTopLine extends LinearLayout {
    private Button button;

    public BtnWithTopLine(Context context) {
        super(context);
        init(context);
    }

    public BtnWithTopLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // attachToRoot is true, so the line and the button become this layout's own children.
        LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "fenvetix_btnwithtopline_comment"), this, true);
        button = (Button) findViewById(ResourceHelper.getId(context, "btn_with_top_line"));
    }

    public void setBtnText(String text) {
        button.setText(text);
    }

    public CharSequence getBtnText() {
        return button.getText();
    }

    public void setBtnTextSize(int size) {
        button.setTextSize(size);
    }

    public void setBtnBackgroundDrawable(Drawable drawable) {
        button.setBackgroundDrawable(drawable);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The listener receives this view rather than the inner button, so callers can compare
        // against it. Passing null clears the button's listener.
        button.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(BtnWithTopLine.this);
            }
        });
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        button.setOnTouchListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Both are set, so the container and the button report the same enabled state.
        button.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        button.setPressed(pressed);
    }

    @Override
    public boolean performClick() {
        // Goes through the button, so the listener set above fires and a disabled button does not
        // run it.
        return button.performClick();
    }
}
