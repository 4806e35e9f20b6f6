package com.fenvetix.cashier.ui.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The title bar of a cashier screen: a back arrow, the title and an optional action on the right.
 */
public class NavigationBar {
    private final ImageView back;
    private final TextView title;
    private final TextView action;

    public NavigationBar(ImageView back, TextView title, TextView action) {
        this.back = back;
        this.title = title;
        this.action = action;
    }

    public void setTitle(String text) {
        // The title view shows exactly the given text.
        title.setText(text);
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    public void setBackVisibility(int visibility) {
        back.setVisibility(visibility);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setActionBtnText(String text) {
        action.setText(text);
    }

    public void setActionBtnVisibility(int visibility) {
        action.setVisibility(visibility);
    }

    public void setOnActionClickListener(View.OnClickListener listener) {
        // Setting a listener also shows the action. Hiding it again needs setActionBtnVisibility
        // afterwards.
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(listener);
    }
}
