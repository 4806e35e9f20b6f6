/*
 * A translucent loading dialog with a message that fades its root view in when shown and out when
 * dismissed. dismiss() only starts the fade-out; the window really closes when the animation ends.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;

public class LoadingDialog extends BaseDialog {

    private View root;

    /**
     * Alpha goes from 0 to 1 and slows toward the end.
     */
    private static Animation fadeInAnimation(final long durationMillis, final long startOffset) {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(durationMillis);
        fadeIn.setStartOffset(startOffset);

        return fadeIn;
    }

    /**
     * Alpha goes from 1 to 0 and speeds up toward the end.
     */
    private static Animation fadeOutAnimation(final long durationMillis, final long startOffset) {
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(startOffset);
        fadeOut.setDuration(durationMillis);

        return fadeOut;
    }

    public LoadingDialog(final Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        initView();
    }

    private void initView() {
        setContentView(R.layout.walletsdk_view_loading_dialog);
        root = findViewById(R.id.root);
    }

    /**
     * Returns this so calls chain, e.g. new LoadingDialog(context).setMessage(text).show().
     */
    public LoadingDialog setMessage(final String message) {
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        tvMessage.setText(message);
        return this;
    }

    @Override
    public void show() {
        super.show();
        // The fade-in starts after the window is shown, so the root view is on screen when it
        // runs.
        root.startAnimation(fadeInAnimation(300, 0));
    }

    @Override
    public void dismiss() {
        // A 300 ms fade with no delay, the same length as the fade-in.
        final Animation aOut = fadeOutAnimation(300, 0);
        root.startAnimation(aOut);
        aOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // Calls the base dismiss directly; calling this class's dismiss() would start
                // another fade-out instead of closing.
                LoadingDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
    }
}
