package com.lanvitor.android.sdk.naughty.util.event;

/**
 * Receives what is published on a topic of the EventDispatcher.
 */
public interface ISubscriber {
    /**
     * Called on the publisher's thread, outside the dispatcher's lock.
     */
    void subscribe(String topic, Object data);
}
