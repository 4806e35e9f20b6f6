/*
 * Builds themed shape drawables, tints existing drawables, and resolves color keys from the loaded
 * theme config into ARGB ints. Shape builders turn each null argument into 0, so a missing fill or
 * stroke color becomes fully transparent and a missing stroke width means no visible stroke. Color
 * lookup falls back to white for unknown keys and rewrites CSS-style rgba values into a form
 * Color.parseColor accepts.
 */
package com.lanvitor.android.sdk.stheme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.graphics.drawable.DrawableCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SThemeResourceUtils {
    public static GradientDrawable getThemeRadiusRectDrawable(Integer topLeft,Integer topRight,Integer bottomLeft,Integer bottomRight,Integer strokeColor,Integer themeColor,Integer strokeWith){
        // setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so each radius appears twice and bottomRight comes before bottomLeft even
        // though the parameters list them the other way round.
        float[] radiusArray = new float[]{
                topLeft == null ? 0 : topLeft,  topLeft == null ? 0 : topLeft   ,
                topRight == null ? 0 : topRight,  topRight == null ? 0 : topRight   ,
                bottomRight == null ? 0 : bottomRight,  bottomRight == null ? 0 : bottomRight   ,
                bottomLeft == null ? 0 : bottomLeft,  bottomLeft == null ? 0 : bottomLeft
        };
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(radiusArray);
        drawable.setColor(themeColor == null ? 0 : themeColor);
        drawable.setStroke(strokeWith == null ? 0 : strokeWith ,strokeColor == null ? 0 : strokeColor);
        return drawable;
    }
    /**
     * Uses the same radius for all four corners; a null radius gives square corners.
     */
    public static GradientDrawable getThemeRoundRectDrawable(Integer radius,Integer strokeColor,Integer themeColor,Integer strokeWith){
       return getThemeRadiusRectDrawable(radius,radius,radius,radius,strokeColor,themeColor,strokeWith);
    }
    public static GradientDrawable getThemeCircleRectDrawable(Integer strokeColor,Integer themeColor,Integer strokeWith){
        GradientDrawable drawable = new GradientDrawable();
        // Corner radii are not used here; the oval fills the drawable's bounds, so it is a circle
        // only when those bounds are square.
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(themeColor == null ? 0 : themeColor);
        drawable.setStroke(strokeWith == null ? 0 : strokeWith ,strokeColor == null ? 0 : strokeColor);
        return drawable;
    }
    
    /**
     * With a null tint the original drawable is returned untouched; otherwise it is wrapped and
     * mutated so the tint does not spread to other drawables that share the same constant state.
     */
    public static Drawable getThemeTintDrawable(Drawable drawable,Integer tintColor){
        if(tintColor != null){
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, tintColor);
        }
        return drawable;
    }
    /**
     * Same as the single-color tint, but the color follows the view state, such as pressed or
     * disabled; a null list leaves the drawable unchanged.
     */
    public static Drawable getThemeTintListDrawable(Drawable drawable,ColorStateList colorStateList){
        if(colorStateList != null){
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTintList(drawable, colorStateList);
        }
        return drawable;
    }
    /**
     * Matches strings such as rgba(255,0,16,0.5): three integer channels, then an alpha of 0 or 1
     * with optional decimals, allowing at most one space after each comma.
     */
    private static final Pattern RGBA_FUNCTION_PATTERN = Pattern.compile("rgba\\((\\d+),\\s?(\\d+),\\s?(\\d+),\\s?([0-1](\\.\\d+)?)\\)");
    private static final String COLOR_PREFIX = "#";
    /**
     * Returns white when the key is missing. A value that is not rgba goes straight to
     * Color.parseColor, which throws IllegalArgumentException on formats it does not know.
     */
    public static int getColorById(String colorId){
        Object config = SThemeResourceInstance.getInstance().getConfig().get(colorId);
        if(config == null){
            return Color.WHITE;
        }
        String configStr = config.toString();
        Matcher matcher = RGBA_FUNCTION_PATTERN.matcher(configStr);
        //Android 不支持rgba格式的颜色 如果当前为rgba格式的颜色需要进行转换
        if(matcher.matches()){
            String r = Integer.toHexString(Integer.parseInt(matcher.group(1)));
            String g = Integer.toHexString(Integer.parseInt(matcher.group(2)));
            String b = Integer.toHexString(Integer.parseInt(matcher.group(3)));
            // Alpha is scaled to 0-255 and rounded by adding 0.5 before truncating, e.g. 0.5 * 255
            // + 0.5 = 128, which is hex 80.
            String a = Integer.toHexString((int) (Double.parseDouble(matcher.group(4)) * 255 + 0.5));
            r = r.length() == 1 ? ("0"+r) : r;//R
            g = g.length() == 1 ? ("0"+g) : g;//G
            b = b.length() == 1 ? ("0"+b) : b;//B
            a = a.length() == 1 ? ("0"+a) : a;//A
            // Worked example: rgba(255,0,16,0.5) becomes ff, 00, 10 and alpha 80, so the result is
            // #80ff0010, with alpha first as parseColor expects.
            configStr = COLOR_PREFIX + a + r + g + b;  //此时configStr为 #aarrggbb
        }
        return Color.parseColor(configStr);
    }
    public static int getSdkThemeVersion(){
        return 2;
    }
}
