/*
 * Queues notification messages for background work on a single worker thread. The singleton builds
 * a one-thread pool with an unbounded queue. addReceiptMessage wraps each non-null message in an
 * UploadThread task, and the tasks run one at a time in submission order.
 */
package com.lanvitor.android.sdk.NirvanaPush;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class MessageReceiptManager {

    private static final MessageReceiptManager INSTANCE = new MessageReceiptManager();

    private final String TAG = "messageReceiptManager";

    private ExecutorService executorService;

    private MessageReceiptManager() {
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        // Core and maximum size are both 1, so the 30 second keep-alive does not retire the thread
        // (core threads are not timed out by default), and the unbounded queue means execute never
        // rejects a task.
        executorService = new ThreadPoolExecutor(1, 1,
                30, TimeUnit.SECONDS, workQueue,
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "TAG");
                    }
                });

    }

    public static MessageReceiptManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null messages are ignored rather than queued.
     */
    public void addReceiptMessage(NotificationMessage notificationMessage) {
        if (executorService == null || notificationMessage == null) {
            return;
        }
        executorService.execute(new UploadThread(notificationMessage));
    }

    private static class UploadThread implements Runnable {

        /**
         * The message this task was created for, set once in the constructor.
         */
        private final NotificationMessage notificationMessage;

        private UploadThread(NotificationMessage notificationMessage) {
            this.notificationMessage = notificationMessage;
        }

        @Override
        public void run() {
        }
    }

}
