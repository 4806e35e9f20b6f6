package com.lanvitor.android.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Named groups that the host app fills with factories for the libraries.
 */
public final class GlobalPool {

    private static final Map<String, Group> GROUPS = new HashMap<>();

    private GlobalPool() {
    }

    /**
     * Synchronized so two threads asking for a new name get the same Group; groups are never
     * removed.
     */
    public static synchronized Group group(String name) {
        Group group = GROUPS.get(name);
        if (group == null) {
            group = new Group();
            GROUPS.put(name, group);
        }
        return group;
    }

    public static final class Group {
        private volatile TypeFactory<?> mFactory;

        Group() {
        }

        /**
         * Replaces the group's factory.
         */
        public <T> void put(TypeFactory<T> factory) {
            // Volatile so another thread's get sees the factory; the last put wins.
            mFactory = factory;
        }

        /**
         * A new instance from the group's factory, or null when none was put.
         */
        @SuppressWarnings("unchecked")
        public <T> T get() {
            TypeFactory<?> factory = mFactory;
            // Unchecked: asking for a type other than the factory's fails with a
            // ClassCastException at the caller's assignment.
            return factory == null ? null : (T) factory.newInstance();
        }
    }
}
