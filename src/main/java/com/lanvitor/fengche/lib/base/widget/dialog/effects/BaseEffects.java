package com.lanvitor.fengche.lib.base.widget.dialog.effects;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * A dialog entry animation; subclasses add their animators to the set.
 */
public abstract class BaseEffects {

    private final AnimatorSet mAnimatorSet = new AnimatorSet();
    /**
     * Milliseconds; 300 unless setDuration is called before start.
     */
    private long mDuration = 300;

    protected abstract void setupAnimation(AnimatorSet animatorSet, View view);

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public void start(View view) {
        setupAnimation(mAnimatorSet, view);
        // Set on the whole set, overriding each child animator's own duration.
        mAnimatorSet.setDuration(mDuration);
        mAnimatorSet.start();
    }
}
