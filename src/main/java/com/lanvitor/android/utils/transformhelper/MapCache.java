package com.lanvitor.android.utils.transformhelper;

/**
 * Keeps the results of finished transforms.
 */
public interface MapCache<K, V> {
    /**
     * Null means not transformed yet; TransformHelper never puts a null result.
     */
    V get(K key);

    V put(K key, V value);
}
