package com.fenvetix.cashier.util;

import android.content.Context;

/**
 * Looks the cashier's resources up by name in the host app's package (0 when there is none).
 */
public class ResourceHelper {
    private ResourceHelper() {
    }

    private static int find(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int getLayoutId(Context context, String name) {
        return getLayout(context, name);
    }

    public static int getId(Context context, String name) {
        return find(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return find(context, name, "drawable");
    }

    /** A drawable by name (the notification icons). */
    public static int getResId(Context context, String name) {
        return getDrawable(context, name);
    }

    public static int getColor(Context context, String name) {
        return find(context, name, "color");
    }

    public static int getStyle(Context context, String name) {
        return find(context, name, "style");
    }

    public static int getStyleable(Context context, String name) {
        try {
            return Class.forName(context.getPackageName() + ".R$styleable").getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getArray(Context context, String name) {
        return find(context, name, "array");
    }
}
