/*
 * Static helpers that run work on the Android main thread through one Handler bound to the main
 * looper. Every runnable passed to runOnMainThread, post or postDelayed is wrapped in
 * RunnableTask, which catches exceptions. Outside PROD builds those exceptions are rethrown on the
 * main thread; in PROD they are dropped.
 */
package com.lanvitor.android.sdk.dataupload.upload.utils;

import android.os.Handler;
import android.os.Looper;

import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;

public final class MainHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 捕获任务中的异常，非生产环境下将其抛到主线程。
     */
    private static final class RunnableTask implements Runnable {
        private final Runnable mRunnable;

        /**
         * A null runnable is rejected when it is wrapped, on the caller's thread, not later when
         * the task runs.
         */
        private RunnableTask(Runnable runnable) {
            if (runnable == null) {
                throw new IllegalArgumentException("runnable is null!");
            }
            this.mRunnable = runnable;
        }

        @Override
        public void run() {
            // Only Exception is caught, so Errors still propagate regardless of build type.
            try {
                mRunnable.run();
            } catch (Exception e) {
                if (Sdk.getHostInfo().getBuildType() != BuildType.PROD) {
                    throwToMainThread(e);
                }
            }
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        final Runnable task = new RunnableTask(runnable);
        // On the main thread the task runs synchronously before this method returns; otherwise it
        // is queued behind work already posted.
        if (isCurrentMainThread()) {
            task.run();
        } else {
            post(task);
        }
    }

    public static void post(Runnable runnable) {
        Runnable task = new RunnableTask(runnable);
        HANDLER.post(task);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        Runnable task = new RunnableTask(runnable);
        HANDLER.postDelayed(task, delayMillis);
    }


    public static boolean isCurrentMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void checkIsMainThread() {
        if (!isCurrentMainThread()) {
            throw new RuntimeException("Confirm Main Thread is failed!");
        }
    }


    public static void throwToMainThread(final Throwable t) {
        // Tasks posted through HANDLER run on the main thread, so a failure from RunnableTask
        // takes this direct branch.
        if (isCurrentMainThread()) {
            throw new RuntimeException("Main thread throws exception!!!", t);
        } else {
            // From a background thread, the posted runnable makes the crash happen on the main
            // thread when the queue reaches it.
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException("Thread throws exception!!!", t);
                }
            });
        }
    }

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private MainHandler() {
        throw new UnsupportedOperationException();
    }
}
