package com.fenvetix.cashier.ui.custom;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps an amount field a valid yuan amount: at most two decimals and no leading dot. Screens
 * override onTextChanged to react to the amount.
 */
public class MoneyInputWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (text.startsWith(".")) {
            // The insert calls this watcher again with the new "0." text, which then trims the
            // decimals. The return skips the trim on the stale text.
            s.insert(0, "0");
            return;
        }
        int dot = text.indexOf('.');
        if (dot >= 0 && text.length() - dot - 1 > 2) {
            // Example: "12.345" becomes "12.34". The delete calls the watcher again, and that time
            // there is nothing to trim.
            s.delete(dot + 3, text.length());
        }
    }
}
