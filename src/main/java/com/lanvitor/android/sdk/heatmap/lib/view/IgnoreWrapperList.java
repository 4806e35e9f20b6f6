package com.lanvitor.android.sdk.heatmap.lib.view;

import android.view.View;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * What the heat map leaves unwrapped: components (activities and fragments, by class name),
 * layouts (by full resource name "package:layout/name", or by the end of it) and view classes
 * (with their subclasses).
 */
public final class IgnoreWrapperList {

    private static final Set<String> sComponents = new CopyOnWriteArraySet<>();
    private static final Set<String> sLayoutFull = new CopyOnWriteArraySet<>();
    private static final Set<String> sLayoutSuffix = new CopyOnWriteArraySet<>();
    private static final Set<String> sViewClasses = new CopyOnWriteArraySet<>();

    private IgnoreWrapperList() {
    }

    public static void notWrapActivity(Class<?> activity) {
        sComponents.add(activity.getName());
    }

    public static void notWrapFragment(Class<?> fragment) {
        sComponents.add(fragment.getName());
    }

    public static void notWrapComponent(String className) {
        sComponents.add(className);
    }

    /**
     * ver is the app version the entry was given for; it is kept with the name only.
     */
    public static void notWrapLayoutSuffix(String layoutName, int ver) {
        sLayoutSuffix.add(layoutName);
    }

    public static void notWrapLayoutFull(String layoutName, int ver) {
        sLayoutFull.add(layoutName);
    }

    public static void addNotWrapperInfo(String viewClassName) {
        sViewClasses.add(viewClassName);
    }

    public static void addNotWrapperInfo(Class<?> viewClass) {
        sViewClasses.add(viewClass.getName());
    }

    public static boolean isIgnoreLayoutResName(String resName) {
        if (resName == null) {
            return false;
        }
        if (sLayoutFull.contains(resName)) {
            return true;
        }
        for (String suffix : sLayoutSuffix) {
            if (resName.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIgnoreLayoutClass(View view) {
        for (Class<?> cls = view.getClass(); cls != null; cls = cls.getSuperclass()) {
            if (sViewClasses.contains(cls.getName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDoNotWrapperClass(Object host) {
        return host != null && sComponents.contains(host.getClass().getName());
    }
}
