package com.lanvitor.android.sdk.media.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lanvitor.android.sdk.media.R;

/**
 * Asks whether to take a photo or pick one from the album.
 */
public final class PickerDialog {
    private PickerDialog() {
    }

    public static Dialog createAndShowPicDialog(Context context, CustomClickListener<Dialog> listener) {
        final Dialog dialog = new Dialog(context, R.style.style_dialog);
        dialog.setContentView(R.layout.phoenix_dialog_picker);
        // Set before show so the listener can reach the dialog, for example to dismiss it. One
        // listener serves both buttons and must tell them apart by view id.
        listener.setCallerContext(dialog);
        dialog.findViewById(R.id.baselib_take_photo).setOnClickListener(listener);
        dialog.findViewById(R.id.baselib_pick_photo).setOnClickListener(listener);
        dialog.findViewById(R.id.baselib_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the listener is not called.
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * A click listener that knows the dialog it was shown in.
     */
    public abstract static class CustomClickListener<T> implements View.OnClickListener {
        private T callerContext;

        /**
         * Package-private, so only PickerDialog sets it.
         */
        void setCallerContext(T callerContext) {
            this.callerContext = callerContext;
        }

        public T getCallerContext() {
            return callerContext;
        }
    }
}
