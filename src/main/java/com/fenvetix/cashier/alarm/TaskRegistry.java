/*
 * Runs Runnables on new threads keyed by a string, so that at most one live thread exists per key,
 * and keeps the key-to-thread map in a single static instance. startThread checks and replaces
 * entries while holding the map's lock. A daemon timer periodically drops entries whose thread has
 * terminated.
 */
package com.fenvetix.cashier.alarm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TaskRegistry {

    private static TaskRegistry instance;

    private Map<String, Thread> threads;

    // 清理已结束线程记录的定时任务
    private TimerTask cleanupTask = new TimerTask() {

        @Override
        public void run() {
            // Entries are removed through the iterator so the map can change during traversal; the
            // first pass runs 1 s after construction, then one runs every 60 s.
            synchronized (instance.threads) {
                Iterator<Map.Entry<String, Thread>> iterator = threads.entrySet().iterator();
                while(iterator.hasNext()) {
                    Map.Entry<String, Thread> entry = iterator.next();
                    Thread thread = entry.getValue();
                    if(thread != null && thread.getState() == Thread.State.TERMINATED) {
                        iterator.remove();
                    }
                }
            }
        }
    };
    private Timer cleanupTimer;

    static {
        instance = new TaskRegistry();
    }


    protected TaskRegistry() {
        this.threads = new HashMap<String, Thread>();
        this.cleanupTimer = new Timer(true);
        this.cleanupTimer.schedule(this.cleanupTask, 1000, 60 * 1000);
    }

    @Override
    protected void finalize() throws Throwable {
        this.cleanupTimer.cancel();
        super.finalize();
    }

    public static boolean startTask(String key, Runnable task) {
        return (key != null && task != null) ? startThread(key, new Thread(task)) : false;
    }

    public static boolean startThread(String key, Thread thread) {
        boolean result = (key != null && thread != null);
        if(!result) {
            return false;
        }

        synchronized (instance.threads) {
            Thread t = instance.threads.get(key);
            // A key whose thread has terminated can be reused at once, without waiting for the
            // cleanup pass.
            if(t != null && t.getState() != Thread.State.TERMINATED) {
                return false;
            }

            instance.threads.put(key, thread);
            // Thread.start throws IllegalThreadStateException for a thread already started; the
            // entry is then removed and false is returned.
            try {
                thread.start();
            }
            catch(Exception e) {
                // 如果启动线程失败，移除该记录
                instance.threads.remove(key);
                result = false;
            }
        }
        return result;
    }

    public static boolean isRunning(String key) {
        // Only checks for an entry, so a finished thread still counts as running until the cleanup
        // task removes it, up to about a minute later.
        Thread t = instance.threads.get(key);
        return (t != null);
    }
}
