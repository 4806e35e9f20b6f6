package com.lanvitor.android.sdk.wallet.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;

/**
 * A message with up to two buttons; a button shows once it is set. The right button reports to
 * its pressed listener when there is one, otherwise to its click listener.
 */
public class ConfirmDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mMessage;
    private final TextView mLeft;
    private final TextView mRight;
    private OnRightBtnPressedListener mOnRightBtnPressedListener;

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnRightBtnPressedListener {
        void onPressed();
    }

    public ConfirmDialog(Context context) {
        // The layout is set here, so every view field below is ready before any setter runs.
        super(context, R.style.dialog);
        setContentView(R.layout.walletsdk_dialog_confirm);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mMessage = (TextView) findViewById(R.id.tv_message);
        mLeft = (TextView) findViewById(R.id.tv_left);
        mRight = (TextView) findViewById(R.id.tv_right);
    }

    /**
     * The title shows only once it is set.
     */
    public ConfirmDialog setConfirmTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        mMessage.setText(message);
        // This setter and setMessageAlignLeft write the same view, so the last call decides the
        // text and alignment.
        mMessage.setGravity(Gravity.CENTER);
        return this;
    }

    public ConfirmDialog setMessageAlignLeft(String message) {
        mMessage.setText(message);
        mMessage.setGravity(Gravity.START);
        return this;
    }

    public ConfirmDialog setLeftButton(int textId, View.OnClickListener listener) {
        return setLeftButton(getContext().getString(textId), listener);
    }

    public ConfirmDialog setLeftButton(String text, View.OnClickListener listener) {
        mLeft.setText(text);
        // The listener runs as given and does not close the dialog. A null listener makes the
        // button do nothing.
        mLeft.setOnClickListener(listener);
        mLeft.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setRightButton(int textId, View.OnClickListener listener) {
        return setRightButton(getContext().getString(textId), listener);
    }

    public ConfirmDialog setRightButton(String text, final View.OnClickListener listener) {
        mRight.setText(text);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pressed listener wins, then the click listener. The dialog closes itself
                // only when neither is set, so a listener must dismiss it.
                if (mOnRightBtnPressedListener != null) {
                    mOnRightBtnPressedListener.onPressed();
                } else if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        mRight.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setRightButtonTextColor(int colorId) {
        // colorId is a color resource id, not a color value.
        mRight.setTextColor(getContext().getResources().getColor(colorId));
        return this;
    }

    /**
     * This is read at tap time, so it may be set before or after setRightButton.
     */
    public void setOnRightBtnPressedListener(OnRightBtnPressedListener listener) {
        mOnRightBtnPressedListener = listener;
    }

    /**
     * This replaces any earlier dismiss listener. The listener must not be null, because it is
     * called on every dismiss.
     */
    public void setOnDismissListener(final OnDismissListener listener) {
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }
}
