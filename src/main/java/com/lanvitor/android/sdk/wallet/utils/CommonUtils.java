package com.lanvitor.android.sdk.wallet.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.lanvitor.android.sdk.wallet.R;

import java.lang.ref.WeakReference;

/**
 * Small helpers the wallet's screens share.
 */
public final class CommonUtils {

    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Held weakly so that remembering the last clicked view does not keep a closed screen's views
     * in memory.
     */
    private static WeakReference<View> sLastClickedView = new WeakReference<>(null);
    private static long sLastClickTime;

    private CommonUtils() {
    }

    /**
     * @return true when the same view was clicked less than half a second ago
     */
    public static boolean isFastDoubleClick(View view) {
        // Uptime does not jump when the wall clock is changed, so the interval stays meaningful.
        long now = SystemClock.uptimeMillis();
        // A different view never counts as fast, even if it is clicked within the interval.
        boolean fast = sLastClickedView.get() == view && now - sLastClickTime < FAST_CLICK_INTERVAL;
        // Every call restarts the window, fast or not. Clicking the same view every 400 ms counts
        // every click after the first as fast.
        sLastClickedView = new WeakReference<>(view);
        sLastClickTime = now;
        return fast;
    }

    public static void finishActivityWithAnim(Activity activity, int exitAnim) {
        activity.finish();
        // Must follow finish() to replace the default exit transition. 0 means the screen
        // underneath gets no enter animation.
        activity.overridePendingTransition(0, exitAnim);
    }

    public static void startActivityWithAnim(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, 0);
    }

    /**
     * The clear button shows while the field has text and empties it when tapped.
     */
    public static void connectEditTextAndClearButton(final EditText editText, final View clearButton) {
        // Set once here because the watcher fires only on later changes. INVISIBLE keeps the
        // button's space, so the layout does not shift.
        clearButton.setVisibility(editText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Shows a card number in groups of four digits as it is typed, e.g. "6222 0200 1234".
     */
    public static void addFourDigitCardFormatWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String formatted = StringUtils.formatBankCardNo(s.toString());
                // replace() runs this watcher again; the second pass sees already formatted text
                // and stops, so the check prevents a loop. A null from the formatter leaves the
                // text as typed.
                if (formatted != null && !formatted.equals(s.toString())) {
                    s.replace(0, s.length(), formatted);
                }
            }
        });
    }
}
