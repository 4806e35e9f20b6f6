/*
 * Transition effect that reports the transition effect type and an id of 0, holding a type code in
 * mType and an overlap duration in a settable field.
 */
package com.lanvitor.android.sdk.scmedia.api.effect;

/**
 * 转场效果
 */
public class EffectTransition implements BaseEffect {
    //转场类型
    protected static final int TRANSITION_TYPE_SHUTTER = 0;//百叶窗
    protected static final int TRANSITION_TYPE_TRANSLATE = 1;//移动切换
    protected static final int TRANSITION_TYPE_CIRCLE = 2;//圆
    protected static final int TRANSITION_TYPE_FIVEPOINTSTAR = 3;//五角星
    protected static final int TRANSITION_TYPE_FADE = 4;//淡入淡出

    /**
     * Direction and orientation constants are not read anywhere in this class; both sets start at
     * 0.
     */
    public static final int DIRECTION_LEFT  = 0;
    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_UP    = 2;
    public static final int DIRECTION_DOWN  = 3;
    public static final int ORIENTATION_HORIZONTAL = 0;//水平方向
    public static final int ORIENTATION_VERTICAL = 1;//垂直方向

    /**
     * Never assigned here, so it defaults to 0, which matches TRANSITION_TYPE_SHUTTER.
     */
    public int mType;

    /** 转场效果时长 */
    protected long mOverlapDuration;

    public long getOverlapDuration() {
        return mOverlapDuration;
    }

    public void setOverlapDuration(long overlapDuration) {
        this.mOverlapDuration = overlapDuration;
    }

    @Override
    public EffectType getEffectType() {
        return EffectType.EFFECT_TYPE_TRANSITION;
    }

    @Override
    public int getEffectId() {
        return 0;
    }
}
