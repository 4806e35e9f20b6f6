/*
 * Color filter effect that carries only a resource file path, reports the color-filter effect
 * type, and always returns 0 as its id.
 */
package com.lanvitor.android.sdk.scmedia.api.effect;

/**
 * 颜色滤镜
 */
public class EffectColorFilter implements BaseEffect {
    private final String path;//滤镜资源文件地址

    public EffectColorFilter(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }


    @Override
    public EffectType getEffectType() {
        return EffectType.EFFECT_TYPE_COLOR_FILTER;
    }

    @Override
    public int getEffectId() {
        return 0;
    }
}
