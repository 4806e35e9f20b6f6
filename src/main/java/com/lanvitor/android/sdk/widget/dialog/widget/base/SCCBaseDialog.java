package com.lanvitor.android.sdk.widget.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * A dialog without title or frame whose content comes from onCreateView; setupView binds it once it is shown.
 */
public abstract class SCCBaseDialog extends Dialog {

    protected Context mContext;

    public SCCBaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    public abstract View onCreateView();

    public abstract void setupView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the window rejects feature requests once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(onCreateView());
        // Removes the default dialog frame, so only the content's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs after setContentView, so it can find the content's views.
        setupView();
    }
}
