package com.lanvitor.android.sdk.media.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.sdk.media.R;

/**
 * A question with a left and a right button; a button without a listener just closes it.
 */
public class MiddleDialog extends Dialog {

    public interface OnButtonClickListener {
        void onClick(Dialog dialog);
    }

    public MiddleDialog(Context context, String title, String content, String leftText, final OnButtonClickListener leftListener,
                        String rightText, final OnButtonClickListener rightListener) {
        super(context, R.style.style_dialog);
        setContentView(R.layout.dialog_tips);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setText(content);
        // Empty content hides the line, leaving the title alone.
        tvContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        // Left is the cancel button and right the commit button. Both close the dialog.
        bind((TextView) findViewById(R.id.btn_cancel), leftText, leftListener);
        bind((TextView) findViewById(R.id.btn_commit), rightText, rightListener);
    }

    private void bind(TextView button, String text, final OnButtonClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs. The listener gets the already closed dialog
                // and may show another.
                dismiss();
                if (listener != null) {
                    listener.onClick(MiddleDialog.this);
                }
            }
        });
    }
}
