package com.lanvitor.takephoto.camera;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.takephoto.R;

/**
 * A question with two buttons.
 */
public class ConfirmDialog extends Dialog {
    private final TextView mTitle;
    private final TextView mMessage;
    private final TextView mLeft;
    private final TextView mRight;

    /**
     * The layout must hold all four text views. Neither button closes the dialog unless its
     * listener does.
     */
    public ConfirmDialog(Context context) {
        super(context);
        setContentView(R.layout.takephoto_dialog_confirm);
        mTitle = findViewById(R.id.tv_confirm_title);
        mMessage = findViewById(R.id.tv_confirm_message);
        mLeft = findViewById(R.id.tv_confirm_left);
        mRight = findViewById(R.id.tv_confirm_right);
    }

    public void setConfirmTitle(String title) {
        mTitle.setText(title);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    /**
     * Returns this so both buttons can be set in one chain.
     */
    public ConfirmDialog setLeftButton(String text, View.OnClickListener listener) {
        mLeft.setText(text);
        mLeft.setOnClickListener(listener);
        return this;
    }

    public ConfirmDialog setRightButton(String text, View.OnClickListener listener) {
        mRight.setText(text);
        mRight.setOnClickListener(listener);
        return this;
    }
}
