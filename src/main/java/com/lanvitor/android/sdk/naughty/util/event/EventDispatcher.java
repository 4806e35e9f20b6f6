package com.lanvitor.android.sdk.naughty.util.event;

import android.util.SparseArray;

/**
 * Topics with subscribers; a subscription is undone with the code subscribe returned.
 */
public class EventDispatcher {
    /**
     * Codes start at 1 and only grow, so a code is never handed out twice and 0 is never a valid
     * code.
     */
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private final SparseArray<String> mTopics = new SparseArray<>();
    private final SparseArray<ISubscriber> mSubscribers = new SparseArray<>();
    private int mNextCode = 1;

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized int subscribe(String topic, ISubscriber subscriber) {
        int code = mNextCode++;
        mTopics.put(code, topic);
        mSubscribers.put(code, subscriber);
        return code;
    }

    public synchronized void unsubscribe(int code) {
        mTopics.remove(code);
        mSubscribers.remove(code);
    }

    /**
     * topic must not be null. The matching subscribers are copied under the lock and called after
     * it is released. A subscriber may therefore subscribe or unsubscribe from its callback
     * without blocking. Such a change does not alter the current delivery. SparseArray keeps keys
     * sorted, so subscribers are called in the order they subscribed.
     */
    public void publish(String topic, Object data) {
        SparseArray<ISubscriber> targets = new SparseArray<>();
        synchronized (this) {
            for (int i = 0; i < mTopics.size(); i++) {
                if (topic.equals(mTopics.valueAt(i))) {
                    targets.put(mTopics.keyAt(i), mSubscribers.get(mTopics.keyAt(i)));
                }
            }
        }
        for (int i = 0; i < targets.size(); i++) {
            targets.valueAt(i).subscribe(topic, data);
        }
    }
}
