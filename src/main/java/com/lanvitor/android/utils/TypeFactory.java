package com.lanvitor.android.utils;

/**
 * Makes a new instance of T each time it is asked.
 */
public interface TypeFactory<T> {
    /**
     * GlobalPool.Group.get calls this on every request, so no instance is shared.
     */
    T newInstance();
}
