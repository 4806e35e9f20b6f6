package com.fenvetix.cashier.ui.component;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps blanks out of a field (names, numbers, addresses typed with stray spaces).
 */
public class SpaceTextWatcher implements TextWatcher {
    private boolean editing;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each delete calls this watcher again. The flag skips those nested calls.
        if (editing) {
            return;
        }
        editing = true;
        try {
            // Walking backwards keeps deletions from shifting characters not yet checked.
            // isWhitespace also catches tabs and newlines.
            for (int i = s.length() - 1; i >= 0; i--) {
                if (Character.isWhitespace(s.charAt(i))) {
                    s.delete(i, i + 1);
                }
            }
        } finally {
            // Reset in finally, so one failure does not leave the field unwatched.
            editing = false;
        }
    }
}
