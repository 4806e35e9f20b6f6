package com.lanvitor.fengche.lib.base.widget.dialog.effects;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades the view in from transparent.
 */
public class FadeIn extends BaseEffects {

    @Override
    protected void setupAnimation(AnimatorSet animatorSet, View view) {
        // Alpha goes from 0 to 1 over the effect's duration, leaving the view fully opaque.
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0, 1));
    }
}
