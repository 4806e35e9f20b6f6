package com.fenvetix.cashier.ui.custom;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.fenvetix.cashier.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A form screen whose number fields take digits only (amounts with a given number of decimals).
 * Touching any other field closes the number keyboard; subclasses hear when it opens or closes.
 */
public class BasePwdAndNumberKeyboardActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener {
    private final List<EditText> numberEdits = new ArrayList<EditText>();
    private boolean numberKeyboardShown;

    /** Prepares the keyboard; the number fields are added with initNumberEdit. */
    protected void initNumberKeyboard() {
        // Fields from an earlier set-up are forgotten, so calling this again starts a fresh list.
        numberEdits.clear();
        numberKeyboardShown = false;
    }

    /** Makes the field a number field with at most the given decimals and length. */
    protected void initNumberEdit(final EditText edit, final int decimals, int maxLength) {
        edit.setInputType(decimals > 0 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_NUMBER);
        // The length filter runs first, so the decimal check only sees edits that already fit
        // maxLength.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest,
                                       int dstart, int dend) {
                // The filter sees the text as it would read after the edit: the part before
                // dstart, the typed characters, then the part after dend. For example, "12.3" with
                // "45" typed at the end gives "12.345".
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                int dot = result.indexOf('.');
                // With decimals 0 any dot is refused. Otherwise more digits after the dot than
                // decimals are refused: "12.345" has 3 after the dot, so with decimals 2 the edit
                // is dropped.
                if (dot >= 0 && (decimals == 0 || result.length() - dot - 1 > decimals)) {
                    // Returning "" drops the typed characters and keeps the field as it was; null
                    // accepts them unchanged.
                    return "";
                }
                return null;
            }
        }});
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Opening is always reported with height 0.
                    numberKeyboardShown = true;
                    onNumberKeyboardVisibilityChanged(true, 0);
                }
            }
        });
        numberEdits.add(edit);
    }

    protected void hideNumberKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        // The flag keeps subclasses from hearing a close twice; the soft input is hidden whether
        // or not the flag is set.
        if (numberKeyboardShown) {
            numberKeyboardShown = false;
            onNumberKeyboardVisibilityChanged(false, 0);
        }
    }

    /**
     * Hook for subclasses; this class always passes a height of 0.
     */
    protected void onNumberKeyboardVisibilityChanged(boolean isShow, int numberKeyboardHeight) {
    }

    /** Scrolls the form so that the focused field shows. */
    protected void resizeScrollView(ScrollView scrollView) {
        View focus = getCurrentFocus();
        if (scrollView != null && focus != null) {
            scrollView.smoothScrollTo(0, focus.getTop());
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press counts, and a touch on a number field keeps the keyboard. Returning false
        // lets the touch go on to the view.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !numberEdits.contains(v)) {
            hideNumberKeyboard();
        }
        return false;
    }
}
