package com.fenvetix.cashier.ui.component;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows a mobile number in groups of 3, 4 and 4 digits, e.g. "138 0013 8000".
 */
public class PhoneNumberInputWatcher implements TextWatcher {
    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The replace below calls this watcher again. The flag skips that nested call.
        if (formatting) {
            return;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Only blanks are dropped. Other characters stay and are grouped like digits.
            if (s.charAt(i) != ' ') {
                digits.append(s.charAt(i));
            }
        }
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A blank goes before the 4th and 8th characters: "13800138000" becomes "138 0013
            // 8000". Longer input gets no further blanks.
            if (i == 3 || i == 7) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        // Replacing only on change keeps an already grouped text and its cursor untouched.
        if (!grouped.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), grouped);
            formatting = false;
        }
    }
}
