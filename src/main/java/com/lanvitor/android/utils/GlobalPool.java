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
            mFactory = factory;
        }
    }
}
