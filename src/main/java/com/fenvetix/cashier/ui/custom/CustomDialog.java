package com.fenvetix.cashier.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvetix.cashier.util.ResourceHelper;

/**
 * The cashier's dialog (layout fenvetix_common_dialog): a title, a message or a view of its own,
 * and up to two buttons; the positive button sits on the left. A button closes nothing by
 * itself: its listener decides.
 */
public class CustomDialog extends Dialog {
    private final View root;
    private final TextView title;
    private final TextView message;
    private final FrameLayout content;
    private final Button positive;
    private final Button negative;

    public CustomDialog(Context context) {
        this(context, 0);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        // This has to come before the content view is set, or the window refuses the feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the layout attributes on the layout's root element are not
        // applied.
        root = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "fenvetix_common_dialog"), null);
        title = (TextView) root.findViewById(ResourceHelper.getId(context, "dialog_title"));
        message = (TextView) root.findViewById(ResourceHelper.getId(context, "dialog_message"));
        content = (FrameLayout) root.findViewById(ResourceHelper.getId(context, "dialog_content"));
        positive = (Button) root.findViewById(ResourceHelper.getId(context, "dialog_positive"));
        negative = (Button) root.findViewById(ResourceHelper.getId(context, "dialog_negative"));
        super.setContentView(root);
    }

    public void setTitle(String text) {
        title.setText(text);
        // Null hides the title; an empty string still shows an empty title.
        title.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String text) {
        message.setText(text);
        // Shows the message even after setView; the custom view stays visible beside it.
        message.setVisibility(View.VISIBLE);
    }

    /** Shows the view in place of the message. */
    public void setView(View view) {
        message.setVisibility(View.GONE);
        content.removeAllViews();
        // A view can have only one parent, and adding one that is still attached elsewhere throws,
        // so it is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        content.addView(view);
        content.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(OnClickListener listener) {
        setPositiveButton("确定", listener);
    }

    public void setPositiveButton(String text, OnClickListener listener) {
        bind(positive, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(OnClickListener listener) {
        setNegativeButton("取消", listener);
    }

    public void setNegativeButton(String text, OnClickListener listener) {
        bind(negative, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    private void bind(Button button, String text, final OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the tap leaves the dialog open until the listener closes it;
                // without one, the tap closes the dialog.
                if (listener != null) {
                    // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both
                    // buttons.
                    listener.onClick(CustomDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setCanable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setKeyListener(OnKeyListener listener) {
        setOnKeyListener(listener);
    }

    /** The text the dialog shows, for the screens that read it back. */
    public CharSequence getMessage() {
        // Returns the message text even while setView has hidden it.
        return message.getText();
    }
}
