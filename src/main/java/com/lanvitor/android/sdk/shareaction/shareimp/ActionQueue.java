package com.lanvitor.android.sdk.shareaction.shareimp;

import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;

import java.util.LinkedList;

/**
 * 待处理的分享回调：发起分享时入队，渠道应用返回结果时（回调页面）取出。
 * The latest request is first, so a result always goes to the share that was started last.
 */
public enum ActionQueue {
    /**
     * There is one queue per process. Every method locks the instance, so calls from different
     * threads do not interleave.
     */
    INSTANCE;

    private final LinkedList<IShareActionCallBack> mWorkingQueue = new LinkedList<>();

    public synchronized void inQueue(IShareActionCallBack callBack) {
        // Paired with pollFirst this works as a stack; earlier callbacks wait until popped or
        // cleared.
        mWorkingQueue.addFirst(callBack);
    }

    /**
     * Takes the latest callback out of the queue; null when the queue is empty.
     */
    public synchronized IShareActionCallBack popQueue() {
        return mWorkingQueue.pollFirst();
    }

    /**
     * The latest callback, left in the queue; null when the queue is empty.
     */
    public synchronized IShareActionCallBack getFirstAction() {
        return mWorkingQueue.peekFirst();
    }

    public synchronized void clearWorkingQueue() {
        mWorkingQueue.clear();
    }
}
