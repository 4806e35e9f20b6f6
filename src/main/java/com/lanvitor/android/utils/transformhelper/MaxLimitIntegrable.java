package com.lanvitor.android.utils.transformhelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers items into batches of at most the given size.
 */
public final class MaxLimitIntegrable<A> {

    private final int mMaxLimit;
    private List<A> mBatch = new ArrayList<>();

    public MaxLimitIntegrable(int maxLimit) {
        mMaxLimit = maxLimit;
    }

    /**
     * @return true when the batch is full and should be taken now
     */
    boolean add(A item) {
        // A repeated item counts once per batch.
        if (!mBatch.contains(item)) {
            mBatch.add(item);
        }
        // A limit of 1 or less makes every add full.
        return mBatch.size() >= mMaxLimit;
    }

    /**
     * Hands the list over to the caller and starts an empty one.
     */
    List<A> take() {
        List<A> batch = mBatch;
        mBatch = new ArrayList<>();
        return batch;
    }
}
