package com.lanvitor.android.sdk.scmedia.cache.okdownload;

import android.content.Context;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.StatusUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cache's downloads run on the served okdownload; this keeps the tasks the cache enqueued, for
 * what that library does not offer: finding a task by url, cancelling by priority, and moving a
 * waiting task to a higher priority.
 */
public final class DownloadTasks {
    /**
     * Copy-on-write, so the loops below can remove entries while they iterate.
     */
    private static final List<DownloadTask> TASKS = new CopyOnWriteArrayList<>();

    private DownloadTasks() {
    }

    /**
     * Gives okdownload the application when its own provider has not (no merged manifest).
     */
    public static void init(Context context) {
        try {
            // An IllegalStateException from with() is taken to mean that no instance exists yet;
            // only then is one built.
            OkDownload.with();
        } catch (IllegalStateException e) {
            OkDownload.setSingletonInstance(new OkDownload.Builder(context.getApplicationContext()).build());
        }
    }

    public static void enqueue(DownloadTask task, DownloadListener listener) {
        // Tasks that are neither running nor pending are dropped on each enqueue.
        for (DownloadTask known : TASKS) {
            if (!isActive(known)) {
                TASKS.remove(known);
            }
        }
        TASKS.add(task);
        task.enqueue(listener);
    }

    private static boolean isActive(DownloadTask task) {
        StatusUtil.Status status = StatusUtil.getStatus(task);
        return status == StatusUtil.Status.RUNNING || status == StatusUtil.Status.PENDING;
    }

    /**
     * A waiting or running task for url, or null.
     */
    public static DownloadTask findTaskByUrl(String url) {
        for (DownloadTask task : TASKS) {
            if (task.getUrl().equals(url) && isActive(task)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Cancels every tracked task at or below priority, whatever its status. Tasks of higher
     * priority keep running.
     */
    public static void cancelAllLessAndEqualPriority(int priority) {
        for (DownloadTask task : TASKS) {
            if (task.getPriority() <= priority) {
                task.cancel();
                TASKS.remove(task);
            }
        }
    }

    /**
     * The same download at the given priority: a task's priority is fixed, so a lower one is
     * cancelled and a new one (going on from what is on disk) is returned to be enqueued.
     */
    public static DownloadTask withPriority(DownloadTask task, int priority) {
        // At equal or higher priority, the task is returned unchanged.
        if (task.getPriority() >= priority) {
            return task;
        }
        task.cancel();
        TASKS.remove(task);
        // The same url, parent folder and file name keep the new task on the same cache file. It
        // is neither enqueued nor tracked here; the caller must pass it to enqueue.
        return new DownloadTask.Builder(task.getUrl(), task.getParentFile())
                .setFilename(task.getFilename())
                .setPriority(priority)
                .setConnectionCount(1)
                .build();
    }
}
