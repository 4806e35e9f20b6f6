package com.lanvitor.android.sdk.scmedia.api.effect;

/**
 * An effect put on an edited video: music, a picture, a transition or a colour filter.
 */
public interface BaseEffect {
    enum EffectType {
        EFFECT_TYPE_MUSIC, EFFECT_TYPE_STATIC_IMAGE, EFFECT_TYPE_TRANSITION, EFFECT_TYPE_COLOR_FILTER
    }

    /**
     * Callers can switch on this to tell the four kinds apart.
     */
    EffectType getEffectType();

    int getEffectId();
}
