package com.lanvitor.android.utils.transformhelper;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Transforms the items that views show, in batches off the main thread, and hands each result to
 * the view that still shows its item. Results are cached, so an item is transformed once.
 * Call {@link #transform} on the main thread.
 */
public final class TransformHelper<A, B> {

    /**
     * One worker shared by all helpers, so batches run one at a time, in order.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MaxLimitIntegrable<A> mIntegrable;
    private final Transformable<A, B> mTransformable;
    private final MapCache<A, B> mCache;
    /** The item each waiting view shows now, with its listener. */
    private final Map<View, Waiting<A, B>> mWaiting = new WeakHashMap<>();
    /**
     * Read and written only on the main thread.
     */
    private boolean mFlushPosted;

    private final Runnable mFlush = new Runnable() {
        @Override
        public void run() {
            mFlushPosted = false;
            flush();
        }
    };

    public TransformHelper(MaxLimitIntegrable<A> integrable, Transformable<A, B> transformable,
                           MapCache<A, B> cache) {
        mIntegrable = integrable;
        mTransformable = transformable;
        mCache = cache;
    }

    public void transform(View view, A origin, OnProcessListener<A, B> listener) {
        B cached = mCache.get(origin);
        if (cached != null) {
            // Drops the view's older wait, so a late result for its previous item cannot replace
            // this one.
            mWaiting.remove(view);
            listener.onPreProcess(view, cached);
            return;
        }
        mWaiting.put(view, new Waiting<>(origin, listener));
        if (mIntegrable.add(origin)) {
            flush();
        } else if (!mFlushPosted) {
            // Items bound in the same main-thread pass go out as one batch.
            mFlushPosted = true;
            mHandler.post(mFlush);
        }
    }

    private void flush() {
        List<A> batch = mIntegrable.take();
        // The posted flush can find the batch already taken by a full-batch flush.
        if (batch.isEmpty()) {
            return;
        }
        // A generic A[] cannot be created here, so the Transformable supplies the typed array.
        final A[] origins = batch.toArray(mTransformable.newOriginDataArray(batch.size()));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final B[] results = mTransformable.onTransform(origins);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(origins, results);
                    }
                });
            }
        });
    }

    private void deliver(A[] origins, B[] results) {
        for (int i = 0; i < origins.length; i++) {
            // A null result is not cached: its views keep waiting, and the item is sent again the
            // next time it is bound.
            if (results[i] != null) {
                mCache.put(origins[i], results[i]);
            }
        }
        // Iterates over a copy because removal and the listeners' own transform calls change the
        // map.
        for (View view : mWaiting.keySet().toArray(new View[0])) {
            Waiting<A, B> waiting = mWaiting.get(view);
            // Matches by each view's current item, so results from any batch reach it, and a
            // rebound view never gets another item's result.
            B result = waiting == null ? null : mCache.get(waiting.mOrigin);
            if (result != null) {
                mWaiting.remove(view);
                waiting.mListener.onFinish(view, waiting.mOrigin, result);
            }
        }
    }

    private static final class Waiting<A, B> {
        final A mOrigin;
        final OnProcessListener<A, B> mListener;

        Waiting(A origin, OnProcessListener<A, B> listener) {
            mOrigin = origin;
            mListener = listener;
        }
    }
}
