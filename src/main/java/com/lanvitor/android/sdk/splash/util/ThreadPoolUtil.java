package com.lanvitor.android.sdk.splash.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Background threads for the splash SDK's disk and database work.
 */
public class ThreadPoolUtil {
    /**
     * Threads are made as needed and reused, and idle ones end after 60 seconds.
     */
    public static final Executor IO = Executors.newCachedThreadPool();
}
