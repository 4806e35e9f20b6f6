package com.fenvetix.cashier.ui.custom;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The cashier's stock dialogs.
 */
public class DialogCreator {
    /**
     * The listener holds no state, so one instance serves every dialog.
     */
    private static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    private DialogCreator() {
    }

    /** A message with one button that closes it. */
    public static CustomDialog createConfirmDialog(Context context, String buttonText, String message) {
        return createOneConfirmButtonDialog(context, buttonText, message, DISMISS);
    }

    public static CustomDialog createOneConfirmButtonDialog(Context context, String buttonText, String message,
                                                            DialogInterface.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(message);
        // A null listener falls back to closing the dialog.
        dialog.setPositiveButton(buttonText, listener == null ? DISMISS : listener);
        return dialog;
    }

    /**
     * A message with a left (positive) and a right (negative) button; a button without text is
     * left out, one without a listener closes the dialog.
     */
    public static CustomDialog createFullContentDialog(Context context, String leftText, String rightText, String message,
                                                       DialogInterface.OnClickListener leftListener,
                                                       DialogInterface.OnClickListener rightListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(message);
        // Null text leaves that button unbound; a button with text but no listener closes the
        // dialog.
        if (leftText != null) {
            dialog.setPositiveButton(leftText, leftListener == null ? DISMISS : leftListener);
        }
        if (rightText != null) {
            dialog.setNegativeButton(rightText, rightListener == null ? DISMISS : rightListener);
        }
        return dialog;
    }

    /** A waiting message without buttons. */
    public static CustomDialog createDialogWithMessage(Context context, String message) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(message);
        // The dialog has no buttons and is not cancelable, so back does not close it; the caller
        // has to dismiss it.
        dialog.setCanable(false);
        return dialog;
    }

    /** A short notice; cancelable ones close on back. */
    public static CustomDialog createPromptDialog(Context context, boolean cancelable, String message) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(message);
        // There are no buttons, so a notice that is not cancelable stays up until code dismisses
        // it.
        dialog.setCanable(cancelable);
        return dialog;
    }

    /** A titled notice about an input, its text a string resource. */
    public static CustomDialog createInputPromptDialog(Context context, String title, int messageResId) {
        // messageResId must name a string resource; getString throws for an id it cannot find.
        CustomDialog dialog = createConfirmDialog(context, "确定", context.getString(messageResId));
        dialog.setTitle(title);
        return dialog;
    }
}
