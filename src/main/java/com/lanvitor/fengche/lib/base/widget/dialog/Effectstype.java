package com.lanvitor.fengche.lib.base.widget.dialog;

import com.lanvitor.fengche.lib.base.widget.dialog.effects.BaseEffects;
import com.lanvitor.fengche.lib.base.widget.dialog.effects.FadeIn;

/**
 * The entry animations of FengCheDialog.
 */
public enum Effectstype {

    Fadein;

    /**
     * Returns a new animator each call, so no set is shared between dialogs.
     */
    public BaseEffects getAnimator() {
        return new FadeIn();
    }
}
