package com.fenvetix.cashier.ui.component;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

/**
 * A number field of a form in a scroll view: digits only, the form scrolls to it when it gets
 * focus, and back first closes its keyboard.
 */
public class CommonNumberInputHandler {
    private final Activity activity;
    private final EditText editText;
    private boolean keyboardShown;

    public CommonNumberInputHandler(Activity activity, int scrollViewId, final EditText editText, boolean phone) {
        this.activity = activity;
        this.editText = editText;
        // With phone set, phone characters are allowed. Otherwise only digits are.
        editText.setInputType(phone ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_NUMBER);
        final View scroll = activity.findViewById(scrollViewId);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is taken as open exactly while the field has focus.
                keyboardShown = hasFocus;
                // instanceof also covers an id that finds no view. Then focus only sets the flag.
                if (hasFocus && scroll instanceof ScrollView) {
                    ((ScrollView) scroll).smoothScrollTo(0, editText.getTop());
                }
            }
        });
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // Cleared even without an InputMethodManager, so the next back press goes on to the
        // screen.
        keyboardShown = false;
    }

    /** True when back only closed the keyboard. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboardShown) {
            hideKeyBoard();
            return true;
        }
        return false;
    }
}
