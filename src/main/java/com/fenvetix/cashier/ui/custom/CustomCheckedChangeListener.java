package com.fenvetix.cashier.ui.custom;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Shows the given views while the switch is on and hides them while it is off.
 */
public class CustomCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final View[] views;

    public CustomCheckedChangeListener(View... views) {
        this.views = views;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs only on a change; the views keep their state until the switch is first flipped.
        for (View view : views) {
            if (view != null) {
                // GONE rather than INVISIBLE, so hidden views take no space. Null entries are
                // skipped.
                view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        }
    }
}
