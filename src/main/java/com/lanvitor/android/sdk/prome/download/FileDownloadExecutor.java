package com.lanvitor.android.sdk.prome.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads one after another on a background thread.
 */
public class FileDownloadExecutor {
    /**
     * A single thread means downloads never overlap and run in the order given.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
