package com.lanvitor.android.sdk.media.core.util;

import com.lanvitor.android.sdk.media.core.listener.Processor;

/**
 * Loads optional processors by class name, so that a build without one still runs.
 */
public final class ReflectUtils {
    private ReflectUtils() {
    }

    public static Processor loadProcessor(String className) {
        // Any failure gives null: a missing class, no usable no-argument constructor, or a class
        // that is not a Processor.
        try {
            return (Processor) Class.forName(className).newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
