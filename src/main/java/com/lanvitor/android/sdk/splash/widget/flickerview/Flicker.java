package com.lanvitor.android.sdk.splash.widget.flickerview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Makes a FlickerView fade out and in, over and over, until cancelled.
 */
public class Flicker {
    private long duration = 1000;
    private ObjectAnimator animator;

    /**
     * The new duration applies from the next start on.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start(FlickerView view) {
        // Cancelling first keeps repeated starts from stacking animators.
        cancel();
        animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.3f);
        // One fade from 1 to 0.3 takes duration, and the way back takes the same.
        animator.setDuration(duration);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
