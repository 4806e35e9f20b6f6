package com.lanvitor.android.sdk.widget.dialog.listener;

/**
 * Click on a dialog's button.
 */
public interface OnButtonClickListener {
    /**
     * Takes no arguments, so each button needs its own listener.
     */
    void onButtonClick();
}
