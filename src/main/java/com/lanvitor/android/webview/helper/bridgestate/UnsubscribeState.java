/*
 * Removes the handler for a named bridge from a Jockey when processed; it is the counterpart of
 * SubscribeState.
 */
package com.lanvitor.android.webview.helper.bridgestate;

import com.brirolio.Jockey;

public class UnsubscribeState implements State {
    private String bridge;

    public UnsubscribeState(String bridge) {
        this.bridge = bridge;
    }

    @Override
    public void process(Jockey jockey) {
        jockey.off(bridge);
    }
}
