package com.lanvitor.android.sdk.scmedia.core.util;

import com.lanvitor.android.sdk.scmedia.utils.SCMediaLog;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the SDK's implementation classes by name, so that the API layer does not link to them.
 */
public final class SCClassCreator {
    private SCClassCreator() {
    }

    /**
     * Constructor arguments by parameter type, in the constructor's order.
     */
    public static Map<Class, Object> createArgs() {
        // Insertion order is what matters: keys become the parameter types and values the
        // arguments, both in this order.
        return new LinkedHashMap<>();
    }

    public static Object createInstance(String className) {
        return createInstance(className, createArgs());
    }

    /**
     * An instance made with the constructor taking args' types, or null when there is none.
     */
    public static Object createInstance(String className, Map<Class, Object> args) {
        try {
            // Types must equal the declared ones exactly, so a subclass key finds no constructor.
            // A map holds each type once, so a constructor with two parameters of one type cannot
            // be reached.
            Class<?>[] types = args.keySet().toArray(new Class<?>[0]);
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(types);
            // Lets private and package-private constructors be used too.
            constructor.setAccessible(true);
            return constructor.newInstance(args.values().toArray());
        } catch (Exception e) {
            SCMediaLog.loge("scmedia-core", "cannot create " + className + ": " + e);
            return null;
        }
    }
}
