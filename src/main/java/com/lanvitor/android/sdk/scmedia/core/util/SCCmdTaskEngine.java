package com.lanvitor.android.sdk.scmedia.core.util;

import com.lanvitor.android.sdk.scmedia.core.jni.SCCmdTask;
import com.lanvitor.android.sdk.scmedia.core.jni.SCCoreJNI;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs engine commands one at a time, in order (runFirst goes to the front), on one worker
 * thread. A task reports its own end with completion() or error(), which starts the next.
 */
public final class SCCmdTaskEngine {
    private static final SCCmdTaskEngine ENGINE = new SCCmdTaskEngine();

    private final LinkedList<SCCmdTask> queue = new LinkedList<>();
    /**
     * One worker thread, and the running guard below, keep native commands from overlapping.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private SCCmdTask running;

    public static SCCmdTaskEngine getTaskEngine() {
        return ENGINE;
    }

    public synchronized void run(SCCmdTask task) {
        queue.addLast(task);
        startNext();
    }

    public synchronized void runFirst(SCCmdTask task) {
        queue.addFirst(task);
        startNext();
    }

    /**
     * Takes a task out of the queue; a running one stops at its next progress report.
     */
    public synchronized void remove(SCCmdTask task) {
        queue.remove(task);
        if (running == task) {
            running = null;
            startNext();
        }
    }

    /**
     * The running task has ended.
     */
    public synchronized void next() {
        running = null;
        startNext();
    }

    /**
     * Called only with the lock held. A task stays "running" after its native call returns, until
     * next() or remove() clears it.
     */
    private void startNext() {
        if (running != null || queue.isEmpty()) {
            return;
        }
        final SCCmdTask task = queue.removeFirst();
        running = task;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Runs outside the lock, so run(), runFirst() and remove() are not blocked during
                // a long native call.
                int result = SCCoreJNI.runCommand(task.getCommand(), task);
                synchronized (SCCmdTaskEngine.this) {
                    // A task removed while running must not report, since the next task may
                    // already have started.
                    if (running != task) {
                        return;
                    }
                }
                // 0 is success; any other value goes to error() unchanged.
                if (result == 0) {
                    task.completion();
                } else {
                    task.error(result);
                }
            }
        });
    }
}
