/*
 * One operation on a Jockey bridge, run by calling process with the instance to act on.
 */
package com.lanvitor.android.webview.helper.bridgestate;

import com.brirolio.Jockey;

public interface State {
    void process(Jockey jockey);
}
