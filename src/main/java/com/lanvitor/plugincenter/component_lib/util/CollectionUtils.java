package com.lanvitor.plugincenter.component_lib.util;

import java.util.Collection;

public class CollectionUtils {

    /**
     * A null collection counts as empty, so callers need no null check.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
