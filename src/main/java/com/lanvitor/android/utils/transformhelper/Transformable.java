package com.lanvitor.android.utils.transformhelper;

/**
 * Turns a batch of A into B, one result per item at the same index.
 */
public interface Transformable<A, B> {
    /**
     * An array of A with this length; the batch is copied into it.
     */
    A[] newOriginDataArray(int size);

    /**
     * Runs off the main thread.
     */
    B[] onTransform(A[] origin);
}
